/*
 * Puts a CheckView back to its idle look on the UI thread, hiding the result icon and setting the
 * idle spinner image.
 */
package com.baidu.roo.liboptmize.checkitem;

import android.view.View;

import com.baidu.roo.liboptmize.R;

/**
 * 空动作
 *
 */
class EmptyAction implements Runnable {
    final CheckView view;
    EmptyAction(CheckView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.statusIcon.setVisibility(View.INVISIBLE);
        view.spinnerView.setImageResource(R.mipmap.xuanzhuan_s_0);
    }
}
