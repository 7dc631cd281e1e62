package com.baidu.tvsafe.dnsprotection;

import android.content.Context;

import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.libarpfirewall.SystemUtil;

/**
 * Protection through the ROM's XDNS proxy (/system/bin/xdns), driven as init services with
 * ctl.start. The proxy reports each result to the callback service named by the
 * sys.callbackPkgName and sys.callbackClsName properties that DnsProtection.init sets.
 */
final class XDnsBackend implements DnsProtectionBackend {

    private static final String TAG = "XDnsBackend";
    private final Context context;

    XDnsBackend(Context context) {
        this.context = context;
    }

    @Override
    public void check() {
        controlService("checkxdnsproxy");
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            Reporter.getInstance().reportXdnsproxyOpen();
            controlService("startxdnsproxy");
        } else {
            controlService("stopxdnsproxy");
        }
    }

    private void controlService(String service) {
        boolean set = SystemUtil.setProperty("ctl.start", service);
        BDLog.i(TAG, "ctl.start " + service + " : " + set);
    }
}
