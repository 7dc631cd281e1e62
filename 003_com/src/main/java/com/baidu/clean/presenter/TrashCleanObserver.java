/*
 * Receives trash-clean events from the service and mirrors them into the presenter's
 * trashCleanDone flag. A start event clears the flag; an end event sets it and asks the presenter
 * whether the whole clean has finished. The end size and the progress updates are not used.
 */
package com.baidu.clean.presenter;

import android.os.RemoteException;

import com.baidu.ned.TrashCleanCallback;

class TrashCleanObserver extends TrashCleanCallback.Stub {

    final CleanScanPresenter presenter;

    TrashCleanObserver(CleanScanPresenter inPresenter) {
        presenter = inPresenter;
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
    }

    @Override
    public void onTrashCleanEnd(long size) throws RemoteException {
        presenter.trashCleanDone = true;
        presenter.checkCleanEnd();
    }

    @Override
    public void onTrashCleanStart() throws RemoteException {
        presenter.trashCleanDone = false;
    }

    @Override
    public void onTrashCleanUpdate(final long size) throws RemoteException {

    }

}
