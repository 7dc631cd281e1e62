/*
 * When run, it negates a RiskEvent's score and passes it to TotalSocrePresenter, so score 15
 * becomes scoreChange(-15).
 */
package com.baidu.roo.liboptmize.checkitem;

import com.baidu.roo.liboptmize.checkbehavior.RiskEvent;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

/**
 * 回滚扫描分数
 *
 */
class ScoreRollbackAction implements Runnable {
    final ScanDisplay display;
    final RiskEvent event;
    ScoreRollbackAction(ScanDisplay display, RiskEvent event) {
        this.display = display;
        this.event = event;
    }

    @Override
    public void run() {
        TotalSocrePresenter.instance.scoreChange(-event.score);
    }
}
