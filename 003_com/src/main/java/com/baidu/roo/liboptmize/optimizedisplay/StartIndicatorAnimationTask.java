/*
 * Runnable that loads the scan_anim animation and starts it on an item view's opt_indicator child;
 * FinishIndicatorTask later clears it.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.roo.liboptmize.R;

class StartIndicatorAnimationTask implements  Runnable{
    final  OptimizeItemView itemView;

    StartIndicatorAnimationTask(OptimizeItemView view) {
        this.itemView = view;
    }

    @Override
    public void run() {
        // loadAnimation returns a new Animation on every run, so each item animates its own
        // instance.
        Animation scanAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scan_anim);
        View indicator = itemView.findViewById(R.id.opt_indicator);
        indicator.startAnimation(scanAnimation);
    }
}
