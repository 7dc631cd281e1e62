/*
 * Polls until plugin 100059 reports successful initialisation through TVH, then starts a
 * running-process scan that delivers its events to the given Callback. The loop checks every 500
 * ms. It stops without scanning when the wrapper's scanCancelled flag is set.
 */
package com.baidu.clean;

import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.ned.ProcessScanCallback;
import com.baidu.tvshield.ac.Callback;
import com.baidu.tvshield.ac.TVH;

class ProcessScanRunnable
        implements Runnable {
    final ProcessCleanWrapper wrapper;
    final Callback callback;
    final ProcessScanCallback scanCallback;

    ProcessScanRunnable(ProcessCleanWrapper wrapper, Callback callback, ProcessScanCallback scanCallback) {
        this.wrapper = wrapper;
        this.callback = callback;
        this.scanCallback = scanCallback;
    }

    public void run() {
        int tryCount = 0;
        // Cancellation is seen only between polls, so a cancel during a sleep takes effect on the
        // next check, within 500 ms.
        while (!this.wrapper.scanCancelled) {
            if (TVH.isInitSuc(100059)) {
                BDLog.i("ShiledWrapper", "Inited 100059 tvinvoke scanRunningProcesses");
                // The final argument is the callback that receives the scan events; run returns
                // right after this call.
                TVH.tvinvoke(100059, "scanRunningProcesses", new Callback(),
                        new Class[]{Callback.class}, this.callback);
                return;
            }
            BDLog.i("ShiledWrapper", "process 100059 not init " + tryCount + " times");
            tryCount++;
            // After 60 failed checks, roughly 30 seconds (59 sleeps of 500 ms), the remote
            // callback gets a start followed by an end with size 0. The client thus sees an empty,
            // completed scan rather than waiting forever.
            if (tryCount == 60) {
                BDLog.e("ShiledWrapper", "process 100059 try 60 times, not inited");
                if (this.scanCallback != null) {
                    try {
                        this.scanCallback.onProcessScanStart();
                        this.scanCallback.onProcessScanEnd(0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return;
            } else {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        BDLog.i("ShiledWrapper", "cancel process scan");
    }
}
