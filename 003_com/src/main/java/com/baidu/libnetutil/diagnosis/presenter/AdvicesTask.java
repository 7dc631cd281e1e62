package com.baidu.libnetutil.diagnosis.presenter;

import android.view.View;

import java.util.Set;

/**
 * Hands the advice lines to the view, which shows the advice button; it assumes the view is still
 * alive.
 */
class AdvicesTask implements Runnable {
    final Set advices;
    final DiagnosisPresenter<?> presenter;

    AdvicesTask(DiagnosisPresenter<?> presenter, Set advices) {
        this.presenter = presenter;
        this.advices = advices;
    }

    @Override
    public void run() {
        presenter.viewRef.get().setBtnVisible(View.VISIBLE, advices);
    }
}
