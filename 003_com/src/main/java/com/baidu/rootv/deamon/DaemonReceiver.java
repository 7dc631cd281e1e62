/*
 * Receives broadcasts for the app but ignores them; onReceive returns at once for every intent.
 */
package com.baidu.rootv.deamon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
