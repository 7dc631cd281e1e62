/*
 * A Runnable that finishes its CleanActivity; onScanError hands it to runOnUiThread.
 */
package com.baidu.roo.liboptmize.clean;

class CleanActivityFinisher implements Runnable {

    final CleanActivity activity;

    CleanActivityFinisher(CleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }

}
