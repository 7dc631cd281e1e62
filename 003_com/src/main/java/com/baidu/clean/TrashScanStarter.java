/*
 * Runs on a background thread and waits until TVH reports id 100059 as initialised, then starts
 * the trash scan synchronously with the wrapper's trash types and the given Callback. It polls
 * every 500 ms. After 60 failed checks, about 30 seconds, it reports a plugin-init timeout and
 * sends the scan client a start, an error and a zero-size end. Setting wrapper.isCancelScan stops
 * the polling at the next check.
 */
package com.baidu.clean;

import android.os.RemoteException;

import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.ned.TrashScanCallback;
import com.baidu.tvshield.ac.Callback;
import com.baidu.tvshield.ac.TVH;

class TrashScanStarter implements Runnable {

    final TrashCleanWrapper wrapper;
    final Callback callback;
    final TrashScanCallback scanCallback;

    TrashScanStarter(TrashCleanWrapper wrapper, Callback callback, TrashScanCallback scanCallback) {
        this.wrapper = wrapper;
        this.callback = callback;
        this.scanCallback = scanCallback;
    }

    @Override
    public void run() {
        int tryInitCount = 0;
        // Checked before each attempt; cancelling between sleeps exits without starting a scan and
        // without notifying scanCallback.
        while (!wrapper.isCancelScan) {
            if (TVH.isInitSuc(100059)) {
                wrapper.reportInitTime();
                BDLog.i("ShiledWrapper", "Inited 100059 tvinvokeSync startTrashScan");
                TVH.tvinvokeSync(100059, "startTrashScan",
                        new Class[]{String.class, int[].class, Callback.class}, "scanTrash",
                        wrapper.trashTypes, callback);
                return;
            } else {
                BDLog.i("ShiledWrapper", "trash 100059 not init " + tryInitCount + "times");
                tryInitCount++;
                // Reached on the 60th miss. The start, error, end(0) sequence gives the client the
                // same completion path as a scan that found nothing.
                if (tryInitCount == 60) {
                    BDLog.e("ShiledWrapper", "trash 100059 try 60 times, not inited");
                    Reporter.getInstance().reportTrashPluginInitTimeout();
                    if (scanCallback != null) {
                        try {
                            scanCallback.onTrashScanStart();
                            scanCallback.onTrashScanError();
                            scanCallback.onTrashScanEnd(0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                } else {
                    try {
                        // An interruption only ends this sleep early, and the loop keeps polling.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        BDLog.i("ShiledWrapper", "cancel trash scan");
    }
}
