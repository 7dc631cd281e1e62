/*
 * Binder-side implementation of ICleanManager that forwards remote scan, clean, cancel and
 * source-tag requests to the CleanManager it wraps. Each method except basicTypes first asks the
 * manager whether the caller is authorized. When the caller is not authorized, the method logs and
 * returns quietly, so the caller gets neither an exception nor a callback. Scan and clean requests
 * first register the supplied callback in the manager's matching callback list. They then start
 * work on the process or trash wrapper, passing the manager itself as the object the wrapper
 * reports to.
 */
package com.baidu.clean;

import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.ned.ICleanManager;
import com.baidu.ned.ProcessCleanCallback;
import com.baidu.ned.ProcessScanCallback;
import com.baidu.ned.TrashCleanCallback;
import com.baidu.ned.TrashScanCallback;

class CleanManagerStub extends ICleanManager.Stub {
    final CleanManager manager;

    CleanManagerStub(CleanManager manager) {
        this.manager = manager;
    }

    public void cancelProcessScan() throws RemoteException {
        BDLog.i("ShiledWrapper", "cancelProcessScan");
        if (!this.manager.isCallerAuthorized()) {
            BDLog.i("ShiledWrapper", "cancelProcessScan checkSignature false");
            return;
        }
        this.manager.processCleanWrapper.cancelScan();
    }

    public void cancelTrashScan() throws RemoteException {
        BDLog.i("ShiledWrapper", "cancelTrashScan");
        if (!this.manager.isCallerAuthorized()) {
            BDLog.i("ShiledWrapper", "cleanProcess checkSignature false");
            return;
        }
        this.manager.trashCleanWrapper.stopScan();
    }

    public void cleanProcess(ProcessCleanCallback callback)
            throws RemoteException {
        if (!this.manager.isCallerAuthorized()) {
            BDLog.i("ShiledWrapper", "cleanProcess checkSignature false");
            return;
        }
        // The callback is registered before work starts, so it is already in the list when the
        // wrapper begins reporting through the manager.
        this.manager.processCleanCallbacks.register(callback);
        this.manager.processCleanWrapper.doProcessClean(this.manager);
    }

    public void cleanTrash(TrashCleanCallback callback) throws RemoteException {
        if (!this.manager.isCallerAuthorized()) {
            BDLog.i("ShiledWrapper", "cleanTrash checkSignature false");
            return;
        }
        this.manager.trashCleanCallbacks.register(callback);
        this.manager.trashCleanWrapper.doTrashClean(this.manager);
    }

    public void scanProcess(ProcessScanCallback callback)
            throws RemoteException {
        if (!this.manager.isCallerAuthorized()) {
            BDLog.i("ShiledWrapper", "scanProcess checkSignature false");
            return;
        }
        this.manager.processScanCallbacks.register(callback);
        this.manager.processCleanWrapper.doProcessScan(this.manager);
    }

    public void scanTrash(TrashScanCallback callback) throws RemoteException {
        if (!this.manager.isCallerAuthorized()) {
            BDLog.i("ShiledWrapper", "scanTrash checkSignature false");
            return;
        }
        this.manager.trashScanCallbacks.register(callback);
        this.manager.trashCleanWrapper.doTrashScan(this.manager);
    }

    public void setFrom(String from) throws RemoteException {
        if (!this.manager.isCallerAuthorized()) {
            BDLog.i("ShiledWrapper", "setFrom checkSignature false");
            return;
        }
        // Both wrappers get the same tag, and each includes it in its end-of-scan report.
        this.manager.trashCleanWrapper.setFrom(from);
        this.manager.processCleanWrapper.setFrom(from);
    }

    /**
     * Interface method with an empty body; calling it has no effect.
     */
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
    }
}
