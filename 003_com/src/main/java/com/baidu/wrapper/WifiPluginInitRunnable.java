/*
 * Waits on a background thread for TVH id 100060 to initialise, then invokes its doWifiSafeScan
 * with a WifiSafeScanPluginCallback that parses the result and relays it to the given
 * WifiSafeScanCallback. A timeout still sends the callback an onBegin and onEnd pair, with a new
 * WifiSafeResult.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.tvshield.ac.Callback;
import com.baidu.tvshield.ac.TVH;

class WifiPluginInitRunnable implements Runnable {

    final NetEnvDetectCore.WifiSafeScanCallback callback;

    final NetEnvDetectCore core;

    WifiPluginInitRunnable(NetEnvDetectCore core, NetEnvDetectCore.WifiSafeScanCallback callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public void run() {
        int tryCount = 0;
        while (!TVH.isInitSuc(100060)) {
            BDLog.i("ShiledWrapper", "100060 not init " + tryCount);
            tryCount++;
            // Up to 60 checks with 500 ms sleeps between them, so the timeout comes after 59
            // sleeps, about 29.5 s; an interrupt only cuts one sleep short.
            if (tryCount != 60) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Reporter.getInstance().reportWifiPluginInitTimeout();
                BDLog.i("ShiledWrapper", "100060 try 60 times, not inited");
                if (callback != null) {
                    callback.onBegin();
                    callback.onEnd(new NetEnvDetectCore.WifiSafeResult());
                }
                return;
            }
        }

        // Init time is reported only on the success path.
        core.reportWifiPluginInitTime();
        BDLog.i("ShiledWrapper", "100060 inited ");
        TVH.tvinvoke(100060,
            "doWifiSafeScan",
            new WifiSafeScanPluginCallback(this),
            new Class<?>[] { Callback.class },
            new NetEnvDetectCore.RouterScanCallback());
    }
}
