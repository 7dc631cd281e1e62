/*
 * Runs the process-clean step of the optimize flow: it asks the remote clean service to clean
 * processes, or finishes at once when no risk was found.
 */
package com.baidu.clean;

import com.baidu.common.AppCtxHolder;
import com.baidu.ned.ProcessCleanCallback;
import com.baidu.roo.liboptmize.checkbehavior.RestoreTask;

public class ProcessCleanTask extends RestoreTask {
    protected static final String TAG = "ShiledWrapper";

    private final ProcessCleanCallback.Stub cleanCallback = new ProcessCleanCallbackStub(this);

    @Override
    protected void useDefault() {
    }

    @Override
    protected void postFinish() {
    }

    @Override
    protected void postStart() throws InterruptedException {
    }

    @Override
    protected void work() {
        // The source is set to "optimize" before cleanProcess, so the service has it when the
        // clean starts; when related.risk is false, the service is never contacted.
        if (related.risk) {
            CleanServiceConnectionMgr.INSTANCE.setFrom(AppCtxHolder.getContext(), "main_selection", "optimize");
            CleanServiceConnectionMgr.INSTANCE.cleanProcess(AppCtxHolder.getContext(), "main_selection", cleanCallback);
        } else {
            finish();
        }
    }

    @Override
    protected void onCancel() {
    }

}
