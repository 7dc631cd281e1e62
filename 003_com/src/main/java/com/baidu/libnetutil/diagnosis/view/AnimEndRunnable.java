/*
 * Posted by DiagnosisView one second after a check animation starts; it forwards to notifyAnimEnd.
 */
package com.baidu.libnetutil.diagnosis.view;

class AnimEndRunnable implements Runnable {

    final DiagnosisView view;

    AnimEndRunnable(DiagnosisView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.notifyAnimEnd();
    }
}
