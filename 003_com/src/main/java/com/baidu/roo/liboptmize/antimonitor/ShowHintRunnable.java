/*
 * Shows the hint text when the voice transmission check starts and ignores every other item id.
 * start posts it to the UI thread.
 */
package com.baidu.roo.liboptmize.antimonitor;

import android.view.View;

import com.baidu.roo.liboptmize.R;

class ShowHintRunnable implements Runnable {

    final AntiMonitorActivity activity;
    final int itemId;


    ShowHintRunnable(AntiMonitorActivity antiMonitorActivity, int resultItem) {
        this.activity = antiMonitorActivity;
        this.itemId = resultItem;

    }

    @Override
    public void run() {
        if (itemId == R.id.ct_voice_transmission) {
            activity.hintText.setVisibility(View.VISIBLE);
        }
    }
}
