package app.report;

import android.content.Context;

import app.sdk.ReportCallback;

import java.util.Map;

/**
 * The reporting back end that Reporter hands its events to.
 */
public interface ReportApi {

    /**
     * Sets the back end up for product, version and channel; debug turns on its debug mode.
     */
    void init(Context context, String product, String version, String channel, boolean debug);

    /**
     * Sends event code with params, possibly later (the event may wait in a cache).
     */
    void send(int code, Map<String, String> params);

    /**
     * Sends event code with params at once; callback, when given, learns whether it was taken.
     */
    void sendWithCallback(int code, Map<String, String> params, ReportCallback callback);

    /**
     * Starts sending whatever waits.
     */
    void flush();
}
