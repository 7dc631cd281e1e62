package app.report.service;

import android.content.Context;
import android.content.Intent;

/**
 * Hands the product's channel settings (extras pid, ps, did, appver) to the MQTT report channel.
 * No service component hosts the channel in this plug-in, so it is opened in this process, once.
 */
public final class IntentSender {

    private static ReportServiceStub channel;

    private IntentSender() {
    }

    public static synchronized void send(Context context, Intent intent) {
        if (channel == null) {
            channel = new ReportServiceStub(intent);
        }
    }
}
