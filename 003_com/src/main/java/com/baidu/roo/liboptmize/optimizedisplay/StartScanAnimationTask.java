/*
 * Runnable that starts the scan_anim animation on an OptimizeView's rotating image. It is the
 * counterpart of ClearScanAnimationTask, which removes it.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.roo.liboptmize.R;

class StartScanAnimationTask implements  Runnable{
    final  OptimizeView view;

    StartScanAnimationTask(OptimizeView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Animation scanAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.scan_anim);
        view.rotaterView.startAnimation(scanAnimation);
    }
}
