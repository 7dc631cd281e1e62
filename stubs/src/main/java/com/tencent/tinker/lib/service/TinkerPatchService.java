/*
 * Stand-in for Tinker's patch service (com.tencent.tinker.lib.service.TinkerPatchService; Tinker is
 * not served by Maven Central). The real service merges a downloaded patch into the app's dex and
 * native files, which needs a device; this one checks that the patch file is there and reports the
 * result to the named result service, without patching.
 */
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;

/**
 * Runs one patch request per intent: extra "patch_path_extra" (the patch file) and
 * "patch_result_class" (the service told the result).
 */
public class TinkerPatchService extends IntentService {

    private static final String TAG = "Tinker.TinkerPatchService";

    public TinkerPatchService() {
        super(TinkerPatchService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String path = intent.getStringExtra("patch_path_extra");
        boolean present = path != null && new File(path).isFile();
        Log.i(TAG, "patch " + path + (present ? " found; patching needs a device" : " not found"));
        String resultClass = intent.getStringExtra("patch_result_class");
        if (resultClass != null) {
            Intent result = new Intent();
            result.setClassName(this, resultClass);
            result.putExtra("result_extra", false);
            result.putExtra("patch_path_extra", path);
            try {
                startService(result);
            } catch (RuntimeException e) {
                Log.w(TAG, "result service " + resultClass + " not started: " + e);
            }
        }
    }
}
