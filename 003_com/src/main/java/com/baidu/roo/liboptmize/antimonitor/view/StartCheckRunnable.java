/*
 * UI-thread step behind CheckItemView.startChecking: it shows the checking icon and colour and
 * starts the scan_anim animation on it.
 */
package com.baidu.roo.liboptmize.antimonitor.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.roo.liboptmize.R;

class StartCheckRunnable implements Runnable {
    final CheckItemView checkItemView;

    StartCheckRunnable(CheckItemView checkItemView) {
        this.checkItemView = checkItemView;
    }

    public void run() {
        // Any running animation is cleared before the new one starts, and the label text is left
        // unchanged.
        if (checkItemView.imageView.getAnimation() != null) {
            checkItemView.imageView.clearAnimation();
        }
        checkItemView.imageView.setImageResource(checkItemView.checkingImgRes);
        checkItemView.textView.setTextColor(checkItemView.checkingTextColor);
        Animation animation1 =
                AnimationUtils.loadAnimation(checkItemView.getContext(), R.anim.scan_anim);
        checkItemView.imageView.startAnimation(animation1);
    }
}
