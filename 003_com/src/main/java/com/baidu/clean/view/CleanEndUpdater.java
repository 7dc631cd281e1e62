/*
 * Runs on the UI thread once cleaning ends. It stops the spin animations on all six icons of a
 * CleanScanView, then passes the trash and process sizes it was built with to the callback.
 * CleanScanView.onCleanEnd creates and posts it.
 */
package com.baidu.clean.view;

class CleanEndUpdater implements Runnable {
    final long processSize;
    final long trashSize;
    final CleanScanView view;

    CleanEndUpdater(CleanScanView view2, long j, long j2) {
        this.view = view2;
        this.trashSize = j;
        this.processSize = j2;
    }

    @Override
    public void run() {
        // The animations stop even when the callback below has already been collected.
        this.view.cleanScanIcon.clearAnimation();
        this.view.systemTrashIcon.clearAnimation();
        this.view.uninstallTrashIcon.clearAnimation();
        this.view.unUsedApkIcon.clearAnimation();
        this.view.otherTrashIcon.clearAnimation();
        this.view.processTrashIcon.clearAnimation();
        // the callback is weakly held and may already be gone
        CleanScanView.CleanCallback cleanCallback = (CleanScanView.CleanCallback) this.view.callback.get();
        if (cleanCallback != null) {
            cleanCallback.onCleanEnd(this.trashSize, this.processSize);
        }
    }
}
