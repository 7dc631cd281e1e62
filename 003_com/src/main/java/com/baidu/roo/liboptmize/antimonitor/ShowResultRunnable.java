/*
 * Reveals the result text and the next button, and sets both from isAllClear using the safe or the
 * risk strings. The button text later decides, in stepAction, whether the check runs again or the
 * advice dialog opens.
 */
package com.baidu.roo.liboptmize.antimonitor;

import android.view.View;

import com.baidu.roo.liboptmize.R;

class ShowResultRunnable implements Runnable {

    final AntiMonitorActivity activity;
    final boolean isAllClear;


    ShowResultRunnable(AntiMonitorActivity antiMonitorActivity, boolean isAllClear) {
        this.activity = antiMonitorActivity;
        this.isAllClear = isAllClear;

    }

    @Override
    public void run() {
        activity.nextButton.setVisibility(View.VISIBLE);
        // Focus moves to the button so it can be pressed at once.
        activity.nextButton.requestFocus();
        activity.resultText.setVisibility(View.VISIBLE);
        activity.resultText.setText(isAllClear ? R.string.TV_CHECK_OF_RESULT_SAFE
                : R.string.TV_CHECK_OF_RESULT_RISK);
        activity.nextButton.setText(isAllClear ? R.string.BT_CHECK_OF_RESULT_SAFE
                : R.string.BT_CHECK_OF_RESULT_RISK);    }
}
