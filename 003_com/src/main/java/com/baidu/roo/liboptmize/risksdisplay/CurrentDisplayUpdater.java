/*
 * Runnable that sets the activity's current_display TextView to the stored text, so it is meant to
 * be posted to the UI thread.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import android.widget.TextView;

import com.baidu.roo.liboptmize.R;

class CurrentDisplayUpdater implements Runnable {
    final EvaluateActivity activity;
    final String text;

    CurrentDisplayUpdater(EvaluateActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        ((TextView) activity.findViewById(R.id.current_display)).setText(
                this.text);
    }
}
