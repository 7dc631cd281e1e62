/*
 * Receives scan events for RiskController. onMessage forwards progress text only while the trash
 * scan step is working. endDisplay finalizes the score, posts a RiskResultEvent that is true when
 * the score is below 100, and reports timings.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import com.baidu.clean.TrashScanEntry;
import com.baidu.roo.liboptmize.checkbehavior.DisplayCallback;
import com.baidu.roo.liboptmize.checkbehavior.InOrderProc;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

import org.greenrobot.eventbus.EventBus;

class ScanDisplayCallback implements DisplayCallback {
    final RiskController controller;

    ScanDisplayCallback(RiskController controller) {
        this.controller = controller;
    }

    @Override
    public void endDisplay() {
        // work() sets isEvaluate to true and this method clears it, so a repeated endDisplay call
        // in the same run does nothing.
        if (!this.controller.isEvaluate) {
            return;
        }
        this.controller.isEvaluate = false;
        TotalSocrePresenter.instance.finishScan();
        EventBus
                .getDefault()
                .post(new EvaluateActivity.RiskResultEvent(TotalSocrePresenter.instance.score < 100));
        long l = System.currentTimeMillis();
        // timeSp is the full scan duration, because spendTime was stamped in work().
        long timeSp = l - this.controller.spendTime;
        this.controller.reportTime(timeSp);
        this.controller.scanProgress.reportHomeDetect(timeSp);
    }

    @Override
    public void onMessage(String msg) {
        InOrderProc trashScan = this.controller.scanProgress.getDisplay(TrashScanEntry.class.getName());
        if (trashScan != null && trashScan.betweenWorking()) {
            this.controller.setDisplayText(msg);
        }
    }
}
