package com.baidu.tvshield.trash.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.tvshield.trash.EngineIntentService;
import com.baidu.tvshield.trash.debug.DebugConfig;
import com.baidu.tvshield.trash.debug.Logger;
import com.baidu.tvshield.trash.util.ServiceStarter;

import java.util.Map;

/**
 * Keeps the engine's timed events (an action and its trigger time) in preferences and wakes
 * EngineIntentService with ALARM_EVENT_MANAGER at the earliest one. On that wake-up refresh()
 * sends every due event's action to EngineIntentService, which calls markHandled once it has
 * handled it; an event that is not marked is sent again at the next refresh.
 */
public final class AlarmScheduler {
    public static final String ACTION_ALARM_MANAGER = "com.dianxinos.optimizer.action.ALARM_EVENT_MANAGER";
    private static final boolean debugEnabled = DebugConfig.enabled;
    private static final String PREFS = "trash_engine_alarms";
    private static AlarmScheduler instance;

    private final Context context;

    private AlarmScheduler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }

    private SharedPreferences events() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Schedules eventAction for triggerAtTime (ms since the epoch), replacing an earlier time of
     * the same action.
     */
    public synchronized void set(String eventAction, long triggerAtTime) {
        events().edit().putLong(eventAction, triggerAtTime).commit();
        if (debugEnabled) {
            Logger.debug("AlarmScheduler", "set " + eventAction + " at " + triggerAtTime);
        }
        schedule();
    }

    /**
     * Sets the system alarm again from the stored events, e.g. after the app or the device
     * restarted.
     */
    public synchronized void reset() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(managerIntent());
        }
        schedule();
    }

    /**
     * Sends the action of every due event to EngineIntentService, then sets the system alarm for
     * the next one.
     */
    public synchronized void refresh() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> event : events().getAll().entrySet()) {
            if (event.getValue() instanceof Long && (Long) event.getValue() <= now) {
                if (debugEnabled) {
                    Logger.debug("AlarmScheduler", "due " + event.getKey());
                }
                Intent intent = new Intent(context, EngineIntentService.class);
                intent.setAction(event.getKey());
                ServiceStarter.startService(context, intent);
            }
        }
        schedule();
    }

    /**
     * Drops the event of eventAction once handled, unless it has meanwhile been set to a later
     * time.
     */
    public synchronized void markHandled(String eventAction) {
        long time = events().getLong(eventAction, Long.MAX_VALUE);
        if (time <= System.currentTimeMillis()) {
            events().edit().remove(eventAction).commit();
        }
    }

    private PendingIntent managerIntent() {
        Intent intent = new Intent(context, EngineIntentService.class);
        intent.setAction(ACTION_ALARM_MANAGER);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sets the system alarm for the earliest stored event, or cancels it when there is none.
     */
    private void schedule() {
        long next = Long.MAX_VALUE;
        for (Object time : events().getAll().values()) {
            if (time instanceof Long && (Long) time < next) {
                next = (Long) time;
            }
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        if (next == Long.MAX_VALUE) {
            am.cancel(managerIntent());
        } else {
            am.set(AlarmManager.RTC, next, managerIntent());
        }
    }
}
