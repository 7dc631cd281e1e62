package com.baidu.tvshield.engine.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.tvshield.x49.receiver.AlarmReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Daily alarms of the plug-in. An alarm broadcasts its action one day after it is set, and the
 * plug-in's AlarmReceiver, registered here for that action (a plug-in has no manifest of its own),
 * runs ReceiverWork.&lt;method&gt;(Context, Intent); that method sets the next alarm.
 */
public final class TaskScheduler {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * The registered receivers, by application context and action.
     */
    private static final Map<String, AlarmReceiver> RECEIVERS = new HashMap<String, AlarmReceiver>();

    private TaskScheduler() {
    }

    /**
     * Sets the alarm for action to run method a day from now (replacing an alarm already set for
     * it), or with cancel removes it and its receiver.
     */
    public static synchronized void schedule(Context context, String method, String action, boolean cancel) {
        try {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(action);
            intent.setPackage(app.getPackageName());
            intent.putExtra(AlarmReceiver.EXTRA_METHOD, method);
            int immutable = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
            String receiverKey = System.identityHashCode(app) + "/" + action;
            if (cancel) {
                PendingIntent pending = PendingIntent.getBroadcast(app, action.hashCode(), intent,
                        PendingIntent.FLAG_NO_CREATE | immutable);
                if (pending != null) {
                    alarmManager.cancel(pending);
                    pending.cancel();
                }
                AlarmReceiver receiver = RECEIVERS.remove(receiverKey);
                if (receiver != null) {
                    app.unregisterReceiver(receiver);
                }
                AppLogger.log("alarm canceled: " + action);
                return;
            }
            if (!RECEIVERS.containsKey(receiverKey)) {
                AlarmReceiver receiver = new AlarmReceiver();
                if (Build.VERSION.SDK_INT >= 33) {
                    app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    app.registerReceiver(receiver, new IntentFilter(action));
                }
                RECEIVERS.put(receiverKey, receiver);
            }
            PendingIntent pending = PendingIntent.getBroadcast(app, action.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | immutable);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DAY_MILLIS, pending);
            AppLogger.log("alarm set: " + action + " -> " + method);
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
    }
}
