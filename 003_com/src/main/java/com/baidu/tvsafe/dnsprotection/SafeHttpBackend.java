package com.baidu.tvsafe.dnsprotection;

import android.content.Context;

import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;

/**
 * Protection through SafeHttp's HttpDNS: the switch is a stored flag that SafeHttp reads through
 * SafehttpBridgeService (getState), so each request is answered at once.
 */
final class SafeHttpBackend implements DnsProtectionBackend {

    private static final String TAG = "SafeHttpBackend";
    private final Context context;

    SafeHttpBackend(Context context) {
        this.context = context;
    }

    @Override
    public void check() {
        boolean enabled = DnsProtectionManager.isSafehttpEnabled();
        BDLog.i(TAG, "check : " + enabled);
        DnsProtectionManager.postDnsState("check_behaviour", enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        DnsProtectionManager.setSafehttpEnabled(enabled);
        if (enabled) {
            Reporter.getInstance().reportSafehttpOpen();
            DnsProtectionManager.postDnsState("start_behaviour", true);
        } else {
            DnsProtectionManager.postDnsState("stop_behaviour", true);
        }
    }
}
