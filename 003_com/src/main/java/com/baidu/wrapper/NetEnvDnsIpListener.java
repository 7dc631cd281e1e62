package com.baidu.wrapper;

import com.baidu.common.log.BDLog;

/**
 * DNS IP check used during a full network environment detection. The result goes to core's
 * mergeDnsIpResult instead of a stored field.
 */
class NetEnvDnsIpListener implements NetEnvDetectCore.DnsProtectCallback2 {

    final NetEnvDetectCore core;
    final NetEnvDetectCore.NetEnvDetectCallback callback;

    NetEnvDnsIpListener(NetEnvDetectCore core, NetEnvDetectCore.NetEnvDetectCallback callback) {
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
        core.dnsChecking = false;
        NetEnvDetectCore.dispatchDnsIpResult(core, dnsSafe, callback);
    }
}
