/*
 * Timer task that clears the activity's exitPending flag when it fires, on the timer's own thread.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import java.util.TimerTask;

class ResetEvaluateFlagTask extends TimerTask {
    final EvaluateActivity activity;

    ResetEvaluateFlagTask(EvaluateActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.exitPending = false;
    }
}
