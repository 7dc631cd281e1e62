/*
 * UI-thread step behind CheckItemView.finishCheck: it stops the scan animation, then shows the
 * safe or risk icon and text chosen by the flag.
 */
package com.baidu.roo.liboptmize.antimonitor.view;

class FinishCheckRunnable implements Runnable {
    final CheckItemView checkItemView;
    final boolean safe;

    FinishCheckRunnable(CheckItemView checkItemView, boolean safe) {
        this.checkItemView = checkItemView;
        this.safe = safe;
    }

    public void run() {
        // Cleared first so the animation does not keep running on the result icon.
        if (checkItemView.imageView.getAnimation() != null) {
            checkItemView.imageView.clearAnimation();
        }

        int imgRes = this.safe ? checkItemView.safeImgRes : checkItemView.riskImgRes;
        checkItemView.imageView.setImageResource(imgRes);
        String text = this.safe ? checkItemView.safeText : checkItemView.riskText;
        checkItemView.textView.setText(text);
    }
}
