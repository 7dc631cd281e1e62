/*
 * Receives the end of a remote trash clean and builds a completion message for a TrashCleanTask
 * from the freed bytes and the stored lifetime total. onTrashCleanEnd sleeps 0.6 seconds and then
 * calls recover, onAchieve and finish on the task, in that order. Start and update events do
 * nothing.
 */
package com.baidu.clean;

import android.os.RemoteException;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.file.SPUtil;
import com.baidu.common.formatter.BytesFormatter;
import com.baidu.common.log.BDLog;
import com.baidu.ned.TrashCleanCallback;
import com.baidu.roo.liboptmize.checkbehavior.AchieveCallback;

class TrashCleanCallbackStub extends TrashCleanCallback.Stub {
    final TrashCleanTask task;

    TrashCleanCallbackStub(TrashCleanTask task) {
        this.task = task;
    }

    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
    }

    public void onTrashCleanEnd(long cleanedSize) throws RemoteException {
        BDLog.i("ShiledWrapper", "TrashCleanTask onTrashCleanEnd" + cleanedSize);
        try {
            Thread.sleep(600L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.task.recover();

        // Reads the lifetime total that TrashCleanWrapper.saveTotalCleanedSize accumulates under
        // the same key; it is 0 if nothing has been stored.
        long totalSaved = SPUtil.get(AppCtxHolder.getContext(), "totalCleanedSize", 0L);
        String str = "\u4e3a\u60a8\u91ca\u653e" + BytesFormatter.formatByteSize(cleanedSize) + "\u7a7a\u95f4\uff0c\u5df2\u7d2f\u8ba1\u6e05\u7406" + BytesFormatter.formatByteSize(totalSaved);

        this.task.onAchieve(AchieveCallback.achieveType.trashac, str);

        this.task.finish();
    }

    public void onTrashCleanStart() throws RemoteException {
    }

    public void onTrashCleanUpdate(long cleanedSize) throws RemoteException {
    }
}
