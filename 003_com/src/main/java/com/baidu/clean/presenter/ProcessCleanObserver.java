/*
 * Receives process-clean events from the service and keeps the presenter's processCleanDone flag
 * in step. A start event clears the flag; an end event sets it and asks the presenter whether the
 * whole clean is complete. The freed size that the service reports is not used.
 */
package com.baidu.clean.presenter;

import android.os.RemoteException;

import com.baidu.ned.ProcessCleanCallback;

class ProcessCleanObserver extends ProcessCleanCallback.Stub {

    final CleanScanPresenter presenter;

    ProcessCleanObserver(CleanScanPresenter inPresenter) {
        presenter = inPresenter;
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
    }

    @Override
    public void onProcessCleanEnd(long size) throws RemoteException {
        presenter.processCleanDone = true;
        presenter.checkCleanEnd();
    }

    @Override
    public void onProcessCleanStart() throws RemoteException {
        presenter.processCleanDone = false;
    }
}
