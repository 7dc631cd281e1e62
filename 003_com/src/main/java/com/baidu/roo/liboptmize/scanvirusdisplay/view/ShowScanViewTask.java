/*
 * Makes the scanning panel visible and starts its animation; showScaningView posts it to the UI
 * thread.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import android.view.View;

class ShowScanViewTask implements Runnable {

    final VirusScaningView scanView;

    ShowScanViewTask(VirusScaningView view) {
        scanView = view;
    }

    @Override
    public void run() {
        scanView.setVisibility(View.VISIBLE);
        scanView.startScanAnim();
    }
}
