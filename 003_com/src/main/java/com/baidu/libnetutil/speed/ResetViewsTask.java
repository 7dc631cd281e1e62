/*
 * Runnable that calls the activity's resetViews, posted to the main looper by click.
 */
package com.baidu.libnetutil.speed;

class ResetViewsTask implements Runnable {

    final NetSpeedActivity activity;

    @Override
    public void run() {
        activity.resetViews();

    }

    ResetViewsTask(NetSpeedActivity activity) {
        this.activity = activity;
    }
}
