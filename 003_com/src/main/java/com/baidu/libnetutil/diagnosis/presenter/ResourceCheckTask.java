/*
 * Final main-thread step: shows the resource result from bit 0x8 without starting another
 * animation, then wakes the check thread, which calls dispatchResult next.
 */
package com.baidu.libnetutil.diagnosis.presenter;

import com.baidu.libnetutil.diagnosis.view.DiagnosisView;

class ResourceCheckTask implements Runnable {
    final DiagnosisCheckTask task;

    ResourceCheckTask(DiagnosisCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (task.presenter.lock) {

            if (task.presenter.viewRef == null || task.presenter.viewRef.get() == null) {
                return;
            }
            task.presenter.viewRef.get().setImageViewState(
                    DiagnosisView.State.CHECK_RES,
                    task.presenter.stateCode.getLogicalResult(0x8));
            task.presenter.lock.notifyAll();
        }
    }
}
