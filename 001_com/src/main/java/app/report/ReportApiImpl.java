/*
 * Adapts the ReportApi interface to the static Sdk class. init looks up the device MAC address and
 * passes it to Sdk.init as the device id. send, sendWithCallback and flush forward their arguments
 * unchanged.
 */
package app.report;

import android.content.Context;

import app.tiny.util.DeviceUtils;
import app.sdk.ReportCallback;
import app.sdk.Sdk;

import java.util.Map;

public class ReportApiImpl implements ReportApi {
    @Override
    public void init(Context context, String product, String version, String channel, boolean debug) {
        String mac = DeviceUtils.getMacAddress();
        Sdk.init(context, mac, product, version, channel, debug);
    }

    @Override
    public void send(int code, Map<String, String> map) {
        Sdk.send(code, map);
    }

    @Override
    public void sendWithCallback(int code, Map<String, String> map, ReportCallback callback) {
        Sdk.sendWithCallback(code, map, callback);
    }

    @Override
    public void flush() {
        Sdk.flush();
    }
}
