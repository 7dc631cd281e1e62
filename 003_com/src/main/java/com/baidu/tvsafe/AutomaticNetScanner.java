package com.baidu.tvsafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.common.log.BDLog;

/**
 * Starts the network scan by itself whenever the device gets a network connection, as
 * IoTSecurity.startNetScanner would.
 */
final class AutomaticNetScanner {

    private static final String TAG = "AutomaticNetScanner";
    private static final AutomaticNetScanner instance = new AutomaticNetScanner();

    private boolean installed = false;

    private AutomaticNetScanner() {
    }

    static AutomaticNetScanner getInstance() {
        return instance;
    }

    /**
     * Listens for connectivity changes in this process, once.
     */
    synchronized void install(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        context.getApplicationContext().registerReceiver(new ConnectivityReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        BDLog.i(TAG, "installed");
    }

    private static final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered at registration is the current state, not a change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                BDLog.i(TAG, "network connected, start net scanner");
                try {
                    IoTSecurity.startNetScanner();
                } catch (Exception e) {
                    BDLog.e(TAG, e.toString());
                }
            }
        }
    }
}
