/*
 * Receives trash-scan events from the service and turns them into view updates and presenter
 * state. Size reports are split into four categories for the view and summed into the presenter's
 * trashSize. Start and end events set trashScanDone, and the end event also triggers the
 * presenter's completion check. Errors show a toast and notify the presenter's callback, and
 * scanned paths are passed on to the view.
 */
package com.baidu.clean.presenter;

import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.ned.TrashScanCallback;

class TrashScanObserver extends TrashScanCallback.Stub {

    final CleanScanPresenter presenter;

    TrashScanObserver(CleanScanPresenter inPresenter) {
        presenter = inPresenter;
    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
    }

    @Override
    public void onTrashScanEnd(long size) throws RemoteException {
        BDLog.i("ShiledWrapper", "CleanScanPresenter onTrashScanEnd");
        presenter.trashScanDone = true;
        presenter.checkScanEnd();
    }

    @Override
    public void onTrashScanError() throws RemoteException {
        presenter.view.showScanErrorToast();
        // The callback hears of the error only if one was set and its target is still reachable.
        if (presenter.callbackRef != null && presenter.callbackRef.get() != null) {
            ((CleanScanPresenter.CleanPresenterCallback) presenter.callbackRef.get()).onScanError();
        }
    }

    @Override
    public void onTrashScanPath(final String path) throws RemoteException {
        BDLog.i("ShiledWrapper", "CleanScanPresenter onTrashScanPath " + path);
        presenter.view.onScanPath(path);
    }

    @Override
    public void onTrashScanSize(long otherTrash, long apkTrash, long uninstallTrash, long extraOtherTrash, long systemTrash) throws RemoteException {
        BDLog.i("ShiledWrapper", "onTrashScanSize " + otherTrash + " " + apkTrash + " " + uninstallTrash + " " + extraOtherTrash + " " + systemTrash);
        // extraOtherTrash is shown as part of the other category, not as a category of its own.
        long totalOtherTrash = otherTrash + extraOtherTrash;

        // Each nonzero category under 1024 bytes is raised to 1024, and the other category is
        // summed before this check. For example, 200 + 300 gives 500, which then becomes 1024.
        if (systemTrash > 0 && systemTrash < 1024) {
            systemTrash = 1024;
        }
        if (uninstallTrash > 0 && uninstallTrash < 1024) {
            uninstallTrash = 1024;
        }
        if (apkTrash > 0 && apkTrash < 1024) {
            apkTrash = 1024;
        }
        if (totalOtherTrash > 0 && totalOtherTrash < 1024) {
            totalOtherTrash = 1024;
        }
        presenter.view.setSystemTrashSize(systemTrash);
        presenter.view.setUnInstallTrashSize(uninstallTrash);
        presenter.view.setUnUsedApkTrashSize(apkTrash);
        presenter.view.setOtherTrashSize(totalOtherTrash);

        // trashSize is the sum of the adjusted categories and replaces the previous report; for
        // example, 1024 + 0 + 2048 + 4096 = 7168.
        presenter.trashSize = totalOtherTrash + apkTrash + uninstallTrash + systemTrash;
        BDLog.i("ShiledWrapper", "totalTrashSize " + presenter.trashSize);
        presenter.view.setMainTrashAndProcessSize(presenter.trashSize + presenter.processSize);
    }

    @Override
    public void onTrashScanStart() throws RemoteException {
        BDLog.i("ShiledWrapper", "CleanScanPresenter onTrashScanStart");
        presenter.trashScanDone = false;
    }

    @Override
    public void onTrashScanUpdate(int progress) throws RemoteException {

    }
}
