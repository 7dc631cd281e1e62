package com.baidu.libnetutil.diagnosis.presenter;

import android.view.View;

/**
 * Skips the update when the view is no longer alive.
 */
class AllRightTask implements Runnable {
    final DiagnosisPresenter<?> presenter;

    AllRightTask(DiagnosisPresenter<?> presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        if (presenter.viewRef.get() != null) {
            presenter.viewRef.get().setAllRightVisible(View.VISIBLE);
        }
    }
}
