/*
 * Polls every two seconds on its own thread until the presenter marks the scan finished. After 90
 * polls, about 180 seconds, it forces an empty result and an end, so the result screen still
 * appears.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.presenter;

import com.baidu.common.log.BDLog;
import com.baidu.libavp.AvpScanResult;

import java.util.LinkedList;

//查杀超时处理
class TimeoutWatcher implements Runnable{

    final VirusScanPresenter presenter;

    TimeoutWatcher(VirusScanPresenter sp){
        presenter = sp;
    }

    @Override
    public void run() {
        int timeouts = 0;
        // Reset here so that a flag left true by an earlier scan does not end the loop at once.
        presenter.avpFinished = false;
        BDLog.i("VirusScanLOGTAG", "countDown start");
        while (!presenter.avpFinished) {
            timeouts++;
            try {
                Thread.sleep(2000);
                if (timeouts == 90) {//90 次 x 2 秒超时
                    BDLog.e("VirusScanLOGTAG", "avp timeout !!!");
                    //超时后,必须告诉结果
                    presenter.onAvpFinish(new LinkedList<AvpScanResult>());
                    // onAvpEnd blocks until the first package pass has queued its token, so this
                    // thread may wait here.
                    presenter.onAvpEnd(10800000L);
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        BDLog.i("VirusScanLOGTAG", "avp job finish");
    }
}
