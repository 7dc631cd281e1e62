/*
 * Main-thread step that shows the ping result from bit 0x4 and starts the DNS animation whatever
 * that result is, so a failed ping still lets the pass go on; then it wakes the check thread.
 */
package com.baidu.libnetutil.diagnosis.presenter;

import com.baidu.libnetutil.diagnosis.view.DiagnosisView;

class RouterPingTask implements Runnable {
    final DiagnosisCheckTask task;

    RouterPingTask(DiagnosisCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (task.presenter.lock) {
            if (task.presenter.viewRef == null || task.presenter.viewRef.get() == null) {
                return;
            }
            task.presenter.viewRef.get().setImageViewState(DiagnosisView.State.CHECK_ROUTER_PING,
                    task.presenter.stateCode.getLogicalResult(0x4));

            task.presenter.viewRef.get().setStartAnim(DiagnosisView.State.CHECK_DNS);
            task.presenter.lock.notifyAll();
        }
    }
}
