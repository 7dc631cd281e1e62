/*
 * Bounds how long the scan task waits for AVP on a thread of its own. If the task does not mark
 * itself finished within about 180 seconds, the watchdog feeds it an empty result list and ends
 * the scan, so every app counts as safe.
 */
package com.baidu.roo.liboptmize.antimonitor.presenter;

import com.baidu.common.log.BDLog;
import com.baidu.libavp.AvpScanResult;

import java.util.LinkedList;

class TimeoutWatchdog implements Runnable {

    final AntimonitorPresenter.AvpScanTask job;

    TimeoutWatchdog(AntimonitorPresenter.AvpScanTask job) {
        this.job = job;
    }
    
    @Override
    public void run() {
        // Because of this reset, only a finish signalled after the watchdog starts stops the loop.
        job.finished = false;
        int cycle = 0;
        // Polls every 2 seconds; after 90 polls the scan is ended with an empty result
        while (!job.finished) {
            ++cycle;
            try {
                Thread.sleep(2000);
                if (cycle != 90) {
                    continue;
                }
                BDLog.e(job.tag, "avp timeout !!!");
                job.onAvpFinish(new LinkedList<AvpScanResult>());
                // onAvpEnd ignores its argument; the call only marks the task finished and queues
                // the safe result.
                job.onAvpEnd(1000 * 3600 * 3);
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        BDLog.i(job.tag, "avp job finish");
    }
    
}
