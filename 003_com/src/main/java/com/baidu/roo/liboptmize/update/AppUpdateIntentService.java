package com.baidu.roo.liboptmize.update;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baidu.common.log.BDLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Started by UpdateReceiver once a downloaded package has passed the package-name and signature
 * checks; posts an UpdateEvent with the package path on the default EventBus, which
 * EvaluateActivity answers with its update dialog.
 */
public class AppUpdateIntentService extends IntentService {
    private static final String TAG = "AppUpdateIntentService";

    public AppUpdateIntentService() {
        super("AppUpdateIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent or one without a path posts nothing.
        if (intent == null) {
            return;
        }
        String path = intent.getStringExtra(UpdateReceiver.DAISHU_RESULT_BUNDLE_PATH);
        if (TextUtils.isEmpty(path)) {
            BDLog.w(TAG, "no update path");
            return;
        }
        BDLog.i(TAG, "update package ready: " + path);
        EventBus.getDefault().post(new UpdateEvent(path));
    }

    /**
     * The path of the verified update package.
     */
    public static class UpdateEvent {
        public final String path;

        public UpdateEvent(String path) {
            this.path = path;
        }
    }
}
