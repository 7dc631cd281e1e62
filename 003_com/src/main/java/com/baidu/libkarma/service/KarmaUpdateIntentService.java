/*
 * Lets other code trigger a Karma update notice. startService queues an intent, and the
 * IntentService worker thread handles it by posting a KarmaUpdateEvent on the default EventBus, so
 * each handled intent posts one event.
 */
package com.baidu.libkarma.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public class KarmaUpdateIntentService extends IntentService {
    public KarmaUpdateIntentService() {
        super("KarmaUpdateIntentService");
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, KarmaUpdateIntentService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            EventBus.getDefault().post(new KarmaUpdateEvent());
        }
    }

    public static class KarmaUpdateEvent {

    }
}
