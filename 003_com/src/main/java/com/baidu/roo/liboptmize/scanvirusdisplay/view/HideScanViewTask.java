/*
 * Hides the scanning panel and stops its animation; dismissScaningView posts it to the UI thread.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.view;

import android.view.View;

class HideScanViewTask implements Runnable {

    final VirusScaningView scanView;

    HideScanViewTask(VirusScaningView view) {
        scanView = view;
    }

    @Override
    public void run() {
        scanView.setVisibility(View.GONE);
        scanView.stopScanAnim();
    }
}
