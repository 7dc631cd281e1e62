/*
 * Starts a scan run by telling TotalSocrePresenter the scan has begun, then starts the display of
 * the first configured risk entry.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import com.baidu.common.log.BDLog;
import com.baidu.roo.liboptmize.checkitem.CheckConfig;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

class ScanStartRunnable implements Runnable {
    final ProgressController controller;

    ScanStartRunnable(ProgressController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        BDLog.i("dove", "ThreadManager.instance.start(");
        TotalSocrePresenter.instance.startScan();
        controller
                .getDisplay(CheckConfig.getRisk(0))
                .start();
    }
}
