/*
 * Schedules and cancels one-shot wall-clock alarms that start AvpIntentService with a given action
 * string. Both methods build an identical PendingIntent for an action, so cancelEvent removes the
 * alarm that scheduleEvent set for the same action.
 */
package com.baidu.security.avp.api.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.security.avp.api.service.AvpIntentService;
import com.baidu.security.util.LogUtil;

/**
 * 定时事件安排器
 */
public class AlarmScheduler {

    public static void scheduleEvent(Context context, String action, long when) {

        LogUtil.logDebug("avpsdk", "doScheduleEvent forward action : " + action);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent pAlarmIntent = buildPendingIntent(context, action);
        // RTC takes wall-clock milliseconds and does not wake a sleeping device; setting again
        // with an equal PendingIntent replaces the earlier alarm for that action.
        alarmManager.set(AlarmManager.RTC, when, pAlarmIntent);
    }

    private static PendingIntent buildPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, AvpIntentService.class);
        intent.setAction(action);
        // Request code 0 plus the service component and action decide the PendingIntent's
        // identity, so each action has one; FLAG_UPDATE_CURRENT reuses it and FLAG_IMMUTABLE stops
        // other apps changing its intent.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancelEvent(Context context, String action) {
        
        LogUtil.logDebug("avpsdk", "cancelEvent action : " + action);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE);
        alarmManager.cancel(buildPendingIntent(context, action));
    }
}
