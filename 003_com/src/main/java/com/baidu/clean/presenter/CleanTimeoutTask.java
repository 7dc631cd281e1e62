/*
 * Timer task that marks the minimum clean time as over and then asks the presenter whether the
 * whole clean has finished.
 */
package com.baidu.clean.presenter;

import java.util.TimerTask;

class CleanTimeoutTask extends TimerTask {

	final CleanScanPresenter presenter;
    CleanTimeoutTask(CleanScanPresenter inPresenter) {
        presenter = inPresenter;
    }

	public void run() {
		presenter.cleanTimeUp = true;
		presenter.checkCleanEnd();
	}

}
