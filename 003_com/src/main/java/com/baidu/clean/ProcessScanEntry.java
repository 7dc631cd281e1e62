/*
 * Scan task that starts a remote process scan tagged "optimize" and cancels it when asked. Results
 * come back through a ProcessScanCallbackStub built with this task.
 */
package com.baidu.clean;

import com.baidu.common.AppCtxHolder;
import com.baidu.ned.ProcessScanCallback;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;

public class ProcessScanEntry extends ScanTask {

    private final ProcessScanCallback.Stub scanCallback = new ProcessScanCallbackStub(this);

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
    public void work() {
        // setFrom goes first, so the service knows the source before scanProcess starts.
        CleanServiceConnectionMgr.INSTANCE.setFrom(AppCtxHolder.getContext(), "main_selection", "optimize");
        CleanServiceConnectionMgr.INSTANCE.scanProcess(AppCtxHolder.getContext(), "main_selection", scanCallback);
    }

    @Override
    public void onCancel() {
        // Cancelling only sends the remote cancel request; this method does not wait for the scan
        // to stop.
        CleanServiceConnectionMgr.INSTANCE.cancelProcessScan(AppCtxHolder.getContext(), "main_selection");
    }
}
