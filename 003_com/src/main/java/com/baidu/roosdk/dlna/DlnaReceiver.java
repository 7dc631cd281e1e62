/*
 * On any broadcast it receives, starts DlnaService and then resets that service's component
 * setting through PackageUtils; any exception is logged rather than thrown.
 */
package com.baidu.roosdk.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.roosdk.Logger2;
import com.marswin89.marsdaemon.PackageUtils;

/**
 * 收到广播时启动 DlnaService
 */
public class DlnaReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            // start the dlna service and reset its component state
            ctx.startService(new Intent(ctx, DlnaService.class));
            // The name is built as package plus simple name, which equals the fully qualified name
            // for a top-level class.
            PackageUtils.setComponentDefault(ctx, DlnaService.class.getPackage().getName() + "." + DlnaService.class.getSimpleName());
        } catch (Exception e) {
            Logger2.error("DlnaReceiver", e.toString());
        }
    }
}
