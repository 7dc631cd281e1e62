/*
 * Handles the delayed timeout messages that the presenter posts on each scan progress, and reports
 * a timeout error to the scanning view when no newer progress has arrived.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.presenter;

import android.os.Handler;
import android.os.Message;

import com.baidu.roo.liboptmize.scanvirusdisplay.view.IVirusScaningView;

import java.lang.ref.WeakReference;

class ScanTimeoutHandler extends Handler{

    final VirusScanPresenter presenter;

    ScanTimeoutHandler(VirusScanPresenter sp){
        presenter = sp;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == IVirusScaningView.SCAN_TIMEOUT_KEY) {
            // Passes only for the newest progress: obj is post time plus 15000, so a message
            // posted at 1000 (obj 16000) is ignored once progress at 5000 moves lastScanTime,
            // since 16000 - 5000 = 11000.
            if ((Long) msg.obj - VirusScanPresenter.lastScanTime >= IVirusScaningView.SCAN_TIMEOUT_MIL) {
                WeakReference<IVirusScaningView> scaningView = presenter.mIVirusScaningView;
                if(null != scaningView && null != scaningView.get()) {
                    presenter.mIVirusScaningView.get().onError(IVirusScaningView.SCAN_TIMEOUT_KEY, "检测失败，请重试");
                }
                // After reporting, clears all pending timeout messages.
                removeCallbacksAndMessages(null);
            }
        }
    }
}
