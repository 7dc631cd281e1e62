package com.baidu.tvshield.x49.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.tvshield.engine.util.AppLogger;
import com.baidu.tvshield.engine.util.CommonUtils;

/**
 * Receives the plug-in's alarms (set by TaskScheduler) and runs the ReceiverWork method that the
 * alarm names, such as handleDaily.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The extra naming the ReceiverWork method, a static (Context, Intent) method.
     */
    public static final String EXTRA_METHOD = "method";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String method = intent.getStringExtra(EXTRA_METHOD);
            AppLogger.log("alarm " + intent.getAction() + " -> " + method);
            if (method == null) {
                return;
            }
            ReceiverWork.class.getMethod(method, Context.class, Intent.class).invoke(null, context, intent);
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
    }
}
