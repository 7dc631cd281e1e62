package com.baidu.libnetutil.diagnosis.presenter;

import android.view.View;

import java.util.Set;

/**
 * Hands the advice lines to the view, which shows the advice button; skipped when the view is
 * gone.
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
        if (presenter.viewRef.get() != null) {
            presenter.viewRef.get().setBtnVisible(View.VISIBLE, advices);
        }
    }
}
