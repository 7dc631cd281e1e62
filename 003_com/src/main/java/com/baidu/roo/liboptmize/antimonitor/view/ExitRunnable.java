/*
 * UI-thread step behind CheckItemView.exit: it stops the icon animation and leaves the icon and
 * text as they are.
 */
package com.baidu.roo.liboptmize.antimonitor.view;

class ExitRunnable implements Runnable {
    final CheckItemView checkItemView;

   ExitRunnable(CheckItemView checkItemView) {
        this.checkItemView = checkItemView;
    }

    public void run() {
        if (checkItemView.imageView.getAnimation() != null) {
            checkItemView.imageView.clearAnimation();
        }
    }
}
