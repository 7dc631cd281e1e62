/*
 * Receives trash-scan events as a binder stub and feeds them to a TrashScanEntry. Scanned paths
 * become status messages, the five category sizes are summed into entry.totalSize, and the size
 * passed at scan end goes to entry.showRiskResult. Progress, error and basicTypes events are
 * ignored, while start and end are only logged.
 */
package com.baidu.clean;

import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.ned.TrashScanCallback;

class TrashScanCallbackAdapter2 extends TrashScanCallback.Stub {

    final TrashScanEntry entry;

    TrashScanCallbackAdapter2(TrashScanEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onTrashScanUpdate(int progress) throws RemoteException {
    }

    @Override
    public void onTrashScanPath(String path) throws RemoteException {
        entry.message("正在扫描" + path);
    }

    @Override
    public void onTrashScanSize(long sysTrash, long cache, long redundantApk,
                                long rubbish, long appTrash) throws RemoteException {
        // Overwritten on each size event with the sum of all five categories; for example, 10 + 20
        // + 0 + 5 + 15 MB gives 50 MB.
        entry.totalSize = sysTrash + cache + redundantApk + rubbish + appTrash;
    }

    @Override
    public void onTrashScanStart() throws RemoteException {
        BDLog.i("ShiledWrapper", "TrashScanEntry onTrashScanStart");
    }

    @Override
    public void onTrashScanEnd(long size) throws RemoteException {
        BDLog.i("ShiledWrapper", "TrashScanEntry onTrashScanEnd");
        entry.showRiskResult(size);
    }

    @Override
    public void onTrashScanError() throws RemoteException {

    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
                           String aString) throws RemoteException {

    }

}
