/*
 * ScanTask that starts a trash scan through CleanServiceConnectionMgr under the main_selection tag
 * and rates a trash size as a risk. work sets the source and then starts the scan with
 * scanCallback. On cancel or on the default path, the task rates the current totalSize and
 * finishes.
 */
package com.baidu.clean;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.log.BDLog;
import com.baidu.ned.TrashScanCallback;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;

public class TrashScanEntry extends ScanTask {

    long totalSize = 0;

    private final TrashScanCallback.Stub scanCallback = new TrashScanCallbackAdapter2(this);

    @Override
    public void onCancel() {
        BDLog.i("ShiledWrapper", "trash scan onCancel");
        // Rates whatever totalSize holds when the cancel arrives, then asks the service to cancel
        // the scan.
        showRiskResult(totalSize);
        CleanServiceConnectionMgr.INSTANCE.cancelTrashScan(AppCtxHolder.getContext(), "main_selection");
    }

    @Override
    protected void postFinish() {

    }

    @Override
    protected void postStart() throws InterruptedException {

    }

    @Override
    protected void useDefault() {
        showRiskResult(totalSize);
    }

    @Override
    public void work() {
        CleanServiceConnectionMgr.INSTANCE
                .setFrom(AppCtxHolder.getContext(), "main_selection", "optimize");
        CleanServiceConnectionMgr.INSTANCE
                .scanTrash(AppCtxHolder.getContext(), "main_selection", scanCallback);

    }

    void showRiskResult(long trashSize) {
        // Above 1 MiB the risk is 5, at 80 MiB or more it is 8, and at 200 MiB or more it is 10;
        // for example, 100 MiB gives 8. Smaller sizes set no risk, but the task still finishes.
        if (trashSize > 1048576L) {
            int rickType = 5;
            riskTitle = "存在垃圾文件";
            if (trashSize >= 209715200L) {
                rickType = 10;
            } else if (trashSize >= 83886080L) {
                rickType = 8;
            }
            risk(rickType);
        }
        finish();
    }

}
