/*
 * Main-thread step that shows the DNS result from bit 0x10, starts the resource animation that the
 * next loop waits on, then wakes the check thread.
 */
package com.baidu.libnetutil.diagnosis.presenter;

import com.baidu.libnetutil.diagnosis.view.DiagnosisView;

class DnsCheckTask implements Runnable {
    final DiagnosisCheckTask task;

    DnsCheckTask(DiagnosisCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (task.presenter.lock) {
            if (task.presenter.viewRef == null || task.presenter.viewRef.get() == null) {
                return;
            }
            task.presenter.viewRef.get().setImageViewState(
                    DiagnosisView.State.CHECK_DNS, task.presenter.stateCode.getLogicalResult(0x10));

            task.presenter.viewRef.get().setStartAnim(DiagnosisView.State.CHECK_RES);
            task.presenter.lock.notifyAll();
        }
    }
}
