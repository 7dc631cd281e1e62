/*
 * Waits on a background thread for TVH id 100009 to finish initialising, then invokes its
 * getDnsIPStatus with a DnsIpStatusCallback that relays to the given DnsProtectCallback2. If the
 * id never comes up, the callback still receives an onBegin and onEnd pair.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.tvshield.ac.TVH;

class DnsPluginInitRunnable implements Runnable {

    final NetEnvDetectCore core;
    final NetEnvDetectCore.DnsProtectCallback2 callback;

    DnsPluginInitRunnable(NetEnvDetectCore core, NetEnvDetectCore.DnsProtectCallback2 callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public void run() {
        int tryCount = 0;
        while (!TVH.isInitSuc(100009)) {
            BDLog.i("ShiledWrapper", "100009 not init : " + tryCount);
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
                Reporter.getInstance().reportDnsPluginInitTimeout();
                BDLog.i("ShiledWrapper", "100009 try 60 times, not inited ");
                if (callback != null) {
                    callback.onBegin();
                    // On timeout, DNS is reported as safe.
                    callback.onEnd(true);
                }
                return;
            }
        }

        // Init time is reported only on the success path.
        core.reportDnsPluginInitTime();
        BDLog.i("ShiledWrapper", "100009 inited ");
        TVH.tvinvoke(100009, "getDnsIPStatus", new DnsIpStatusCallback(this));
    }
}
