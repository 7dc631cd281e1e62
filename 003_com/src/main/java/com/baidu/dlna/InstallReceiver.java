/*
 * Receives broadcasts and only logs the intent; it changes no state and starts nothing.
 */
package com.baidu.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.common.LogUtil;

public class InstallReceiver extends BroadcastReceiver {
    private final static String TAG = "InstallReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "onreceive : "+intent.toString());
    }
}
