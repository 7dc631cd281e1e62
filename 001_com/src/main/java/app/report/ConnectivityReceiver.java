package app.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tiny.util.NetworkUtils;
import app.tiny.util.log.Logger;

/**
 * Registered by Reporter.init for connectivity changes: once a network is connected, it asks the
 * back end to send what waits.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectivityReceiver";
    private final Reporter reporter;

    public ConnectivityReceiver(Reporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ReportApi api = reporter.reportApi;
        if (api == null || !NetworkUtils.isNetworkConnected(context)) {
            return;
        }
        Logger.info(TAG, "network connected, flush");
        try {
            api.flush();
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }
}
