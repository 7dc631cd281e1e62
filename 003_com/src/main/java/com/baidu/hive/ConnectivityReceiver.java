package com.baidu.hive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.common.log.BDLog;
import com.baidu.common.network.NetStatus;

/**
 * Registered by Reporter.init for android.net.conn.CONNECTIVITY_CHANGE; when the network comes
 * back it asks the report library to send the reports it has cached.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final Reporter reporter;

    ConnectivityReceiver(Reporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetStatus.checkIsConnected(context) || this.reporter.reportLib == null) {
            return;
        }
        BDLog.i("Reporter", "network connected, report cache");
        try {
            this.reporter.reportLib.reportCache();
        } catch (Exception e) {
            BDLog.e("Reporter", e.toString());
        }
    }
}
