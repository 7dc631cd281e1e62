/*
 * Handles a Wi-Fi check run inside the service: it raises the scanning flag at the start, and at
 * the end starts DNS repair and the ARP firewall and marks covered items as safe. It then caches
 * the result as JSON, forwards it to NetEnvIntentService when the main process runs, shows toasts,
 * stops the service and posts a NetDetectFinishEvent.
 */
package com.baidu.ned;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.fixdns.DnsProtectWrapperApp;
import com.baidu.libarpfirewall.appwapper.ArpFirewallAppHelper;
import com.baidu.wrapper.DnsProtectionMethod;
import com.baidu.wrapper.NetEnvDetectCore;

import org.greenrobot.eventbus.EventBus;

/**
 * Wifi 安全检测回调接口
 */
class ServiceNetEnvCallback implements NetEnvDetectCore.NetEnvDetectCallback {

    final NetEnvDetectService service;

    ServiceNetEnvCallback(NetEnvDetectService service) {
        this.service = service;
    }

    @Override
    public void onBegin() {
        BDLog.i("ShiledWrapper", "doNetEnvDetect onBegin ");
        service.scanning = true;
    }

    @Override
    public void onEnd(NetEnvDetectCore.WifiSafeResult result) {
        service.scanning = false;
        // startFixDns gets the raw DNS verdict; the auto-fix override below runs after it, so
        // reordering would hide a fake DNS from the repair step.
        DnsProtectWrapperApp.getInstance().startFixDns(
                result.isNotFakeDNS);

        if (service.isAutoFixDnsEnabled()) {
            result.isNotFakeDNS = true;
            BDLog.i("ShiledWrapper", "isFixDnsIsOpen!!!!");
        }

        // When the firewall call returns true, the ARP item is reported safe even if detection
        // found it unsafe.
        if (ArpFirewallAppHelper.startArpFirewall(
                service.getApplicationContext(), result.isWifiArpSafe)) {
            result.isWifiArpSafe = true;
        }

        // 系统已启用SSL防护时，此项视为安全
        if (result.isWifiSSLSafe == false) {
            if (DnsProtectionMethod.isSslProtectionEnabled()) {
                result.isWifiSSLSafe = true;
                BDLog.i("ShiledWrapper", "系统集成MesaLink，此项安全");
            }
        }

        String json = service.resultToString(result);
        BDLog.i("ShiledWrapper", "doNetEnvDetect onEnd and write cache " + json);
        //将结果写入缓存
        try {
            // The JSON stored under wifiscanresult is what WifiCheckEntry reads back when no
            // in-memory result exists; a write failure is only logged.
            SPUtil.put(service.getApplicationContext(), "wifiscanresult",
                    json);
        } catch (Throwable e) {
            BDLog.e("ShiledWrapper", e.toString());
        }

        //发送给rootv
        Intent intent = new Intent(service.getApplicationContext(),
                NetEnvIntentService.class);
        Bundle bundle = new Bundle();
        bundle.putString("netEnvRet", json);
        intent.putExtras(bundle);
        // With no main process running, the result stays only in the cache and no intent is sent.
        if (PackageManagerUtils.isMainProcessRunning(service.getApplicationContext())) {
            BDLog.i("ShiledWrapper", "com.baidu.rootv is exist");
            service.getApplication().startService(intent);
        } else {
            BDLog.i("ShiledWrapper", "com.baidu.rootv not exist");
        }

        service.showSafetyToasts(result);

        //杀死自己
        service.stopSelf();
        BDLog.i("ShiledWrapper", "post NetDetectFinishEvent msg, kill self");
        EventBus.getDefault().post(new NetEnvDetectService.NetDetectFinishEvent());
    }
}
