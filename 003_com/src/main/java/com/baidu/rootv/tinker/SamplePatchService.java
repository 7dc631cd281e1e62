/*
 * Starts Tinker's patch service on a given patch file and names SampleResultService as the class
 * that receives the result. The service itself only logs each intent before handing it to
 * TinkerPatchService.
 */
package com.baidu.rootv.tinker;

import android.content.Context;
import android.content.Intent;

import com.baidu.roosdk.RooLog;
import com.tencent.tinker.lib.f.a;
import com.tencent.tinker.lib.service.TinkerPatchService;

public class SamplePatchService extends TinkerPatchService {
    public static void startPatch(Context context, String diffPath) {
        try {
            RooLog.b("Tinker.TinkerPatchService", "run patch service");
            Intent intent = new Intent(context, SamplePatchService.class);
            intent.putExtra("patch_path_extra", diffPath);
            // The result receiver is passed as a class-name string under its own extra key, next
            // to the patch path.
            intent.putExtra("patch_result_class", SampleResultService.class.getName());
            context.startService(intent);
        } catch (Throwable throwable) {
            // Any failure while building the intent or starting the service is logged through a.a
            // and swallowed, so callers never see an error.
            a.a("Tinker.TinkerPatchService", "start patch service fail, exception:"
                        + throwable);
        }
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        RooLog.b("Tinker.TinkerPatchService", "onHandleIntent");
        // Calling the superclass leaves all patch work to TinkerPatchService; this override only
        // adds the log line.
        super.onHandleIntent(intent);
    }
}
