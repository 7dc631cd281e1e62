/*
 * Listener for a DNS IP status check that marks core.dnsChecking while the check runs, then
 * records the outcome in core.dnsSafe and passes the DnsDetectCallback to core.mergeDnsResult.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;

class DnsIpStatusListener implements NetEnvDetectCore.DnsProtectCallback2 {

    final NetEnvDetectCore core;
    final NetEnvDetectCore.DnsDetectCallback callback;

    DnsIpStatusListener(NetEnvDetectCore core, NetEnvDetectCore.DnsDetectCallback callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public void onBegin() {
        core.dnsChecking = true;
        BDLog.i("ShiledWrapper", "getDnsIPStatus onbegin");
    }

    @Override
    public void onEnd(boolean dnsSafe) {
        BDLog.i("ShiledWrapper", "getDnsIPStatus onend");
        // The flag and result are written before the merge call so the merge finds this check
        // finished.
        core.dnsChecking = false;
        core.dnsSafe = dnsSafe;
        core.mergeDnsResult(callback);
    }
}
