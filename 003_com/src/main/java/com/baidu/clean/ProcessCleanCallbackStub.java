/*
 * Receives the remote process-clean result and turns it into a completion message for a
 * ProcessCleanTask. onProcessCleanEnd expresses the freed bytes as a whole-number percentage of
 * total device memory and waits briefly. It then calls recover, onAchieve and finish on the task,
 * in that order.
 */
package com.baidu.clean;

import android.os.RemoteException;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.formatter.BytesFormatter;
import com.baidu.common.log.BDLog;
import com.baidu.common.sys.SysUtil;
import com.baidu.ned.ProcessCleanCallback;
import com.baidu.roo.liboptmize.checkbehavior.AchieveCallback;

class ProcessCleanCallbackStub extends ProcessCleanCallback.Stub {
    final ProcessCleanTask task;

    ProcessCleanCallbackStub(ProcessCleanTask task) {
        this.task = task;
    }

    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
    }

    public void onProcessCleanEnd(long cleanedSize) throws RemoteException {
        BDLog.i("ShiledWrapper", "onProcessCleanEnd " + cleanedSize);
        double totalSize = cleanedSize;
        double memoryTotalSize = SysUtil
                .getMemoryTotalSize(AppCtxHolder
                        .getContext());
        // Freed bytes as a percentage of total memory, floored at 1. For example, 200 MB freed of
        // 2000 MB gives 10.0, while 5 MB gives 0.25, which is raised to 1.
        double result = totalSize / memoryTotalSize * 100.0D;
        if (result < 1.0D) {
            result = 1.0D;
        }

        // The cast to long drops the fraction, so 10.7 becomes "10%".
        String formatTemp = String.format("%d", Long.valueOf((long) result));
        formatTemp = formatTemp + "%";
        BDLog.i("ShiledWrapper", "total size " + SysUtil.getMemoryTotalSize(AppCtxHolder.getContext()) + " " + String.valueOf(result) + " " + formatTemp);
        try {
            // Blocks the calling thread for 1.2 seconds before the task is touched.
            Thread.sleep(1200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.task.recover();

        // The message combines the formatted freed size with the percentage computed above.
        String str = "\u4e3a\u60a8\u91ca\u653e" + BytesFormatter.formatByteSize(totalSize) + "\u5185\u5b58\uff0c\u7cfb\u7edf\u63d0\u901f" + formatTemp;

        this.task.onAchieve(AchieveCallback.achieveType.memoryac, str);

        this.task.finish();
    }

    public void onProcessCleanStart() throws RemoteException {
    }
}
