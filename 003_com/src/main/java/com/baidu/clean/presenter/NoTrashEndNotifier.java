/*
 * Runnable that is posted to the UI thread when a scan finds zero trash and zero process size. It
 * notifies the presenter's callback through onScanEndNoTrash, but only if that callback is still
 * reachable.
 */
package com.baidu.clean.presenter;

/**
 * 表示 0 垃圾扫描结果的通知者。
 * 执行时需要检查 callback 是否已被回收（GC 的情况下）。
 */
class NoTrashEndNotifier implements Runnable {
    final CleanScanPresenter presenter;

    NoTrashEndNotifier(CleanScanPresenter inPresenter) {
        presenter = inPresenter;
    }

    @Override
    public void run() {
        CleanScanPresenter.CleanPresenterCallback cb = (CleanScanPresenter.CleanPresenterCallback) presenter.callbackRef.get();
        if (cb != null) {
            cb.onScanEndNoTrash();
        }
    }
}
