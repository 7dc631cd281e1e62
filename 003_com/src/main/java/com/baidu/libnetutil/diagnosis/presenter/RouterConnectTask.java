/*
 * First main-thread step: shows the router result from bit 0x1. On failure it dispatches the
 * result at once; otherwise it starts the Wi-Fi animation. Once the view exists, both paths wake
 * the check thread.
 */
package com.baidu.libnetutil.diagnosis.presenter;

import com.baidu.libnetutil.diagnosis.view.DiagnosisView;

class RouterConnectTask implements Runnable {
    final DiagnosisCheckTask task;

    RouterConnectTask(DiagnosisCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (task.presenter.lock) {
            if (task.presenter.viewRef == null || task.presenter.viewRef.get() == null) {
                return;
            }
            task.presenter.viewRef.get().setImageViewState(
                    DiagnosisView.State.CHECK_CONN_ROUTER,
                    task.presenter.stateCode.getLogicalResult(0x1));
            // The check thread reads 0x1 after waking and returns, so no later step runs.
            if (!task.presenter.stateCode.getLogicalResult(0x1)) {
                task.presenter.dispatchResult(task.presenter.stateCode);
                task.presenter.lock.notifyAll();
                return;
            }
            task.presenter.viewRef.get().setStartAnim(DiagnosisView.State.CHECK_WIFI);
            task.presenter.lock.notifyAll();
        }
    }
}
