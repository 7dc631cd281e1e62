/*
 * Loads the scan animation resource and starts it on the ScoreView's image; ScanCompleteRunnable
 * later clears it.
 */
package com.baidu.roo.liboptmize.scanscore;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.roo.liboptmize.R;

class StartAnimRunnable implements Runnable {
    final ScoreView scoreView;
    StartAnimRunnable(ScoreView scoreView) {
        this.scoreView = scoreView;
    }

    @Override
    public void run() {
        // A fresh Animation is loaded on every run.
        Animation an = AnimationUtils.loadAnimation(scoreView.getContext(), R.anim.scan_anim);
        scoreView.scanAnim.startAnimation(an);
    }
}
