/*
 * Puts a CheckView into its scanning look on the UI thread: it hides the result icon, sets the
 * scanning spinner image and starts the scan animation.
 */
package com.baidu.roo.liboptmize.checkitem;

import android.view.View;

import com.baidu.roo.liboptmize.R;

/**
 * 开始动画
 *
 */
class StartAnimAction implements Runnable {
    final CheckView view;
    StartAnimAction(CheckView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.statusIcon.setVisibility(View.INVISIBLE);
        view.spinnerView.setImageResource(R.mipmap.xuanzhuan_s_1);
        view.startScanAnimation();
    }
}
