/*
 * Starts DlnaService on every broadcast it receives, whatever the intent's action or extras.
 */
package com.baidu.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownBroadcastReceiver extends BroadcastReceiver {

    /**
     * 接受广播：启动service
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DlnaService.class));
    }
}
