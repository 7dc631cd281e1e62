/*
 * UI-thread step behind CheckItemView.reset: it stops any animation and restores the before-check
 * icon, the before-check colour and the checking text, the same look the constructor builds.
 */
package com.baidu.roo.liboptmize.antimonitor.view;

class ResetRunnable implements Runnable {
    final CheckItemView checkItemView;

    ResetRunnable(CheckItemView checkItemView) {
        this.checkItemView = checkItemView;
    }

    public void run() {
        if (checkItemView.imageView.getAnimation() != null) {
            checkItemView.imageView.clearAnimation();
        }
        checkItemView.imageView.setImageResource(checkItemView.beforeCheckingImgRes);
        checkItemView.textView.setTextColor(checkItemView.beforeCheckTextColor);
        checkItemView.textView.setText(checkItemView.checkingText);
    }
}
