/*
 * Timer task that clears the given activity's exitPending flag when it fires, re-arming the
 * back-press confirmation.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import java.util.TimerTask;

/**
 * 定时任务
 *
 */
class ExitConfirmTask extends TimerTask {
    final OptimizeActivity activity;

    ExitConfirmTask(OptimizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.exitPending = false;
    }

}
