/*
 * Trash-clean step of the optimize flow: it asks the remote clean service to clean trash when risk
 * was found, and finishes right away otherwise.
 */
package com.baidu.clean;

import com.baidu.common.AppCtxHolder;
import com.baidu.ned.TrashCleanCallback;
import com.baidu.roo.liboptmize.checkbehavior.RestoreTask;

public class TrashCleanTask extends RestoreTask {

    private final TrashCleanCallback.Stub cleanCallback = new TrashCleanCallbackStub(this);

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
        // Progress comes back through the TrashCleanCallbackStub built with this task; when risk
        // is false, no remote call is made.
        if (related.risk) {
            CleanServiceConnectionMgr.INSTANCE.setFrom(AppCtxHolder.getContext(), "main_selection", "optimize");
            CleanServiceConnectionMgr.INSTANCE.cleanTrash(AppCtxHolder.getContext(), "main_selection", cleanCallback);
        } else {
            finish();
        }
    }

    @Override
    protected void onCancel() {
    }
}
