package com.baidu.libnetutil.diagnosis.presenter;

import android.view.View;

/**
 * Assumes the view is still alive when it runs; a cleared reference throws here.
 */
class AllRightTask implements Runnable {
    final DiagnosisPresenter<?> presenter;

    AllRightTask(DiagnosisPresenter<?> presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.viewRef.get().setAllRightVisible(View.VISIBLE);
    }
}
