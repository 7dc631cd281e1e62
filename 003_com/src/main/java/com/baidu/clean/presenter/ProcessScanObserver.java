/*
 * Receives process-scan events from the service and writes the latest process size into the
 * presenter. It refreshes the view's process total and combined total, and it sets or clears
 * processScanDone so the presenter can check whether the scan is complete.
 */
package com.baidu.clean.presenter;

import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.ned.ProcessScanCallback;

class ProcessScanObserver extends ProcessScanCallback.Stub {

    final CleanScanPresenter presenter;

    ProcessScanObserver(CleanScanPresenter inPresenter) {
        presenter = inPresenter;
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
    }

    @Override
    public void onProcessScanEnd(long size) throws RemoteException {
        BDLog.i("ShiledWrapper", "CleanScanPresenter onProcessScanEnd ");
        presenter.processScanDone = true;
        presenter.checkScanEnd();

    }

    @Override
    public void onProcessScanSizeUpdate(final long size) throws RemoteException {
        presenter.processSize = size;

        // Sizes from 1 to 1023 bytes are raised to 1024, so 300 becomes 1024. Zero stays zero,
        // which keeps checkScanEnd's zero-trash path reachable.
        if (size > 0 && size < 1024) {
            presenter.processSize = 1024;
        }

        BDLog.i("ShiledWrapper", "onProcessScanSizeUpdate " + presenter.processSize);
        presenter.view.setProcessSize(presenter.processSize);
        // The combined total uses trashSize as TrashScanObserver last set it.
        presenter.view.setMainTrashAndProcessSize(presenter.trashSize + presenter.processSize);

    }

    @Override
    public void onProcessScanStart() throws RemoteException {
        BDLog.i("ShiledWrapper", "CleanScanPresenter onProcessScanStart ");
        presenter.processScanDone = false;
    }
}
