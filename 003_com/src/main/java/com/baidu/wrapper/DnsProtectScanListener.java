/*
 * Listener for a DNS protection scan: it flags core.dnsProtectChecking during the scan, stores the
 * result in core.dnsSafeFallback, then merges through core.mergeDnsResult with the
 * DnsDetectCallback.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;

class DnsProtectScanListener implements NetEnvDetectCore.DnsProtectCallback2 {

    final NetEnvDetectCore core;
    final NetEnvDetectCore.DnsDetectCallback callback;

    DnsProtectScanListener(NetEnvDetectCore core, NetEnvDetectCore.DnsDetectCallback callback) {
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
        // Clearing the flag and storing the result come first so the merge sees a finished scan.
        core.dnsProtectChecking = false;
        core.dnsSafeFallback = dnsSafeFallback;
        BDLog.i("ShiledWrapper", "isDnsProtecting : " + core.dnsSafeFallback);
        core.mergeDnsResult(callback);
    }
}
