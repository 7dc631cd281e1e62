/*
 * Main-thread step for the internet check. A missing or failed 0x2 result ends the diagnosis with
 * dispatchResult. A passed result starts the ping runnable on a worker thread and starts the ping
 * animation.
 */
package com.baidu.libnetutil.diagnosis.presenter;

import com.baidu.common.thread.ThreadManager;
import com.baidu.libnetutil.diagnosis.view.DiagnosisView;

class InternetConnectTask implements Runnable {
    final DiagnosisCheckTask task;

    InternetConnectTask(DiagnosisCheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (task.presenter.lock) {
            if (task.presenter.viewRef == null || task.presenter.viewRef.get() == null) {
                return;
            }
            //网络回调未返回结果时，判定外网连接失败
            if (!task.presenter.stateCode.checkLogicalState(0x2)) {
                task.presenter.viewRef.get().setImageViewState(DiagnosisView.State.CHECK_CONN_INTERNET,
                        false);
                task.presenter.stateCode.setLogicalState(0x2, false);
                // notifyAll on the failure paths too: the check thread reads 0x2 after waking and
                // returns.
                task.presenter.dispatchResult(task.presenter.stateCode);
                task.presenter.lock.notifyAll();
                return;
            }
            // Here a result exists, so the icon shows it.
            task.presenter.viewRef.get().setImageViewState(DiagnosisView.State.CHECK_CONN_INTERNET,
                    task.presenter.stateCode.getLogicalResult(0x2));
            if (!task.presenter.stateCode.getLogicalResult(0x2)) {
                task.presenter.dispatchResult(task.presenter.stateCode);
                task.presenter.lock.notifyAll();
                return;
            }
            // Kept in pingFuture so presenter.stop can cancel the ping.
            task.presenter.pingFuture = ThreadManager.instance.start(task.presenter.pingRunnable);
            task.presenter.viewRef.get().setStartAnim(DiagnosisView.State.CHECK_ROUTER_PING);
            task.presenter.lock.notifyAll();
        }
    }
}
