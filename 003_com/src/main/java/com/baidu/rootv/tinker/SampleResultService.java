package com.baidu.rootv.tinker;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.roosdk.RooLog;

/**
 * Receives the result of a patch run that SamplePatchService started.
 */
public class SampleResultService extends IntentService {

    public SampleResultService() {
        super("SampleResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean success = intent.getBooleanExtra("result_extra", false);
        RooLog.b("Tinker.SampleResultService", "patch " + intent.getStringExtra("patch_path_extra")
                + (success ? " applied" : " not applied"));
    }
}
