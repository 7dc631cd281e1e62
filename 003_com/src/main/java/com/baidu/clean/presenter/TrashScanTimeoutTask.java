/*
 * Timer task fired five seconds after a trash scan starts. It marks the minimum scan time as over
 * and then asks the presenter whether the scan has finished.
 */
package com.baidu.clean.presenter;

import java.util.TimerTask;

class TrashScanTimeoutTask extends TimerTask {

    final CleanScanPresenter presenter;

    TrashScanTimeoutTask(CleanScanPresenter inPresenter) {
        presenter = inPresenter;
    }

    public void run() {
        presenter.trashScanTimeUp = true;
        presenter.checkScanEnd();
    }

}
