/*
 * Starts the scan rotation: each run loads a new Animation from R.anim.scan_anim with the view's
 * context and starts it on rotateIcon, replacing any animation already set there.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.roo.liboptmize.R;

class ScanAnimStarter implements Runnable {
    final VirusScaningView view;

    ScanAnimStarter(VirusScaningView virusScaningView) {
        this.view = virusScaningView;
    }

    @Override  // java.lang.Runnable
    public void run() {
        Animation anim = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.scan_anim);
        this.view.rotateIcon.startAnimation(anim);
    }
}
