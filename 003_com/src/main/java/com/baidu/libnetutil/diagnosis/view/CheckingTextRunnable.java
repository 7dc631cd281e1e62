/*
 * Applies a stored visibility to the view's checking text; showCheckingText posts it through
 * runOnUi so it runs on the UI thread.
 */
package com.baidu.libnetutil.diagnosis.view;

class CheckingTextRunnable implements Runnable {

    final DiagnosisView view;
    final int visibility;

    CheckingTextRunnable(DiagnosisView view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        view.checkingText.setVisibility(visibility);
    }
}
