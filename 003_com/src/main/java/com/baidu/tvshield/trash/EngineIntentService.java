/*
 * Runs the engine's background work on the IntentService worker thread, one intent at a time,
 * choosing the work by action. An app-start intent resets the AlarmScheduler and arms the weekly
 * app-trash data update. A package-change intent goes to
 * EnginePackageChangeReceiver.dispatchPackageChange, which unwraps the broadcast that receiver
 * packed into it. The manager and data-update alarm actions go to handleAlarmIntent, which then
 * reports them to the scheduler as handled. Scheduling depends on a last-run time read from
 * preferences under the given key.
 */
package com.baidu.tvshield.trash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.baidu.tvshield.trash.alarm.AlarmScheduler;
import com.baidu.tvshield.trash.debug.DebugConfig;
import com.baidu.tvshield.trash.debug.Logger;
import com.baidu.tvshield.trash.storage.PrefsUtil;
import com.baidu.tvshield.trash.storage.TrashStore;
import com.baidu.tvshield.trash.util.DeviceStateUtil;

public class EngineIntentService extends IntentService {
    private static final boolean debugEnabled = DebugConfig.enabled;

    public EngineIntentService() {
        super("EngineIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (debugEnabled) {
            Logger.debug("EngineIntentService", "Received: " + action);
        }
        if ("com.dianxinos.optimizer.engine.action.APP_START".equals(action)) {
            // The worker thread drops to MIN_PRIORITY + 1 while start-up work runs. Afterwards it
            // is left at MIN_PRIORITY + 3, not at the priority it had before.
            Thread current = Thread.currentThread();
            current.setPriority(Thread.MIN_PRIORITY + 1);

            onAppStart(this, intent);

            current.setPriority(Thread.MIN_PRIORITY + 3);
        } else if ("com.dianxinos.optimizer.engine.action.PKG_CHANGE".equals(action)) {
            // Package add, remove, replace and changed
            EnginePackageChangeReceiver.dispatchPackageChange(this, intent);
        } else if (handleAlarmIntent(intent) && debugEnabled) {
            // handleAlarmIntent is evaluated before debugEnabled, so alarms are processed even
            // with logging off; only this log line depends on the flag.
            Logger.debug("EngineIntentService", "Received: " + action + "succeed");
        }
    }

    /**
     * Resets the alarm schedule and schedules the weekly app trash data update.
     */
    private static void onAppStart(Context context, Intent intent) {
    	AlarmScheduler.getInstance(context).reset();
    	scheduleAlarm(context, "appdata_tv", "com.dianxinos.optimizer.action.ALARM_EVENT_APP_TRASH_DATA_UPDATE", DateUtils.DAY_IN_MILLIS * 7);
    }

    /**
     * 1. Check last time and schedule if necessary
     * 2. Mark the key dirty when the device state is 1
     */
    public static void scheduleAlarm(Context context, String prefKey, String eventAction, long interval) {
        scheduleAlarmIfDue(context, prefKey, eventAction, interval);
        // The key is marked dirty in state 1 whether or not an alarm was just set.
        if (DeviceStateUtil.getState(context) == 1)
            TrashStore.getInstance(context).markDirty(prefKey, true);
    }

    private static void scheduleAlarmIfDue(Context context, String lastOpTimePrefKey, String alarmEvent, long interval) {
        // A stored time of 0 means never run and always schedules. Example: with a 7-day interval
        // (604800000 ms) and lastTime 1000, any currTime from 604801000 on sets the next alarm at
        // now + interval. This method reads the preference but never writes it.
        long lastTime = PrefsUtil.getLong(context, lastOpTimePrefKey, 0);
        long currTime = System.currentTimeMillis();
        if (lastTime == 0 || currTime >= lastTime + interval) {
            // Set next time alarm
            long triggerAtTime = System.currentTimeMillis() + interval;
            AlarmScheduler.getInstance(context).set(alarmEvent, triggerAtTime);
        }
    }

    /**
     * 1. Refresh AlarmScheduler if ALARM_EVENT_MANAGER received
     *
     * @return indicate whether the given intent is handled
     */
    private boolean handleAlarmIntent(Intent intent) {
        // Starts true so the two recognised actions reach markHandled; any other action clears it
        // and returns false without touching the scheduler.
        boolean handled = true;
        String action = intent.getAction();
        if ("com.dianxinos.optimizer.action.ALARM_EVENT_MANAGER".equals(action)) {
            AlarmScheduler.getInstance(getApplicationContext()).refresh();
        } else if ("com.dianxinos.optimizer.action.ALARM_EVENT_APP_TRASH_DATA_UPDATE".equals(action)) {  
            // The update alarm re-runs the same due check with the same 7-day interval used at app
            // start, so each delivery of this alarm may arm the next one.
            scheduleAlarm(this, "appdata_tv", action, DateUtils.DAY_IN_MILLIS *7);
        } else {
            handled = false;
        }

        if (handled) {
            AlarmScheduler.getInstance(getApplicationContext()).markHandled(action);
        }
        return handled;
    }
}
