/*
 * Hides the hint text when the voice transmission check finishes and does nothing for any other
 * item id. finish posts it to the UI thread.
 */
package com.baidu.roo.liboptmize.antimonitor;

import android.view.View;

import com.baidu.roo.liboptmize.R;

class HideHintRunnable implements Runnable {

    final AntiMonitorActivity activity;
    final int itemId;

    HideHintRunnable(AntiMonitorActivity antiMonitorActivity, int itemId) {
        this.activity = antiMonitorActivity;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        if (itemId == R.id.ct_voice_transmission) {
            activity.hintText.setVisibility(View.GONE);
        }
    }
}
