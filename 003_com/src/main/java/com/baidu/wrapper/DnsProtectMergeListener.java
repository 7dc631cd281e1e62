package com.baidu.wrapper;

import com.baidu.common.log.BDLog;

/**
 * DNS protection scan that ends the wifi flow: it stores dnsSafeFallback, then calls
 * finishNetEnvDetect.
 */
class DnsProtectMergeListener implements NetEnvDetectCore.DnsProtectCallback2 {

    final NetEnvDetectCore core;
    final NetEnvDetectCore.NetEnvDetectCallback callback;

    DnsProtectMergeListener(NetEnvDetectCore core, NetEnvDetectCore.NetEnvDetectCallback callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public void onBegin() {
        BDLog.i("ShiledWrapper", "doDnsProtectScan onBegin");
        core.dnsProtectChecking = true;
    }

    @Override
    public void onEnd(boolean dnsSafeFallback) {
        BDLog.i("ShiledWrapper", "doDnsProtectScan onEnd");
        // The result is stored before finishNetEnvDetect so that call can read it.
        core.dnsProtectChecking = false;
        core.dnsSafeFallback = dnsSafeFallback;
        BDLog.i("ShiledWrapper", "isDnsProtecting : " + core.dnsSafeFallback);
        NetEnvDetectCore.dispatchFinish(core, callback);
    }
}
