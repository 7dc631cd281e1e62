/*
 * Relays only the final result of a DnsProtectionWrapperCheck to a DnsProtectCallback2; no onBegin
 * is sent, and with a null callback the result is dropped.
 */
package com.baidu.wrapper;

class DnsProtectionCheckListener implements DnsProtectionWrapperCheck.Callback {

    final NetEnvDetectCore core;
    final NetEnvDetectCore.DnsProtectCallback2 callback;

    DnsProtectionCheckListener(NetEnvDetectCore core, NetEnvDetectCore.DnsProtectCallback2 callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public void onEnd(boolean dnsSafe) {
        if (callback != null) {
            callback.onEnd(dnsSafe);
        }
    }
}
