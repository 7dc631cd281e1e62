package com.baidu.ned;

import c.b.libccb.inner.CooperativeCommunicationBridge;

import com.baidu.hive.Reporter;
import com.baidu.wrapper.NetEnvDetectCore;

import java.util.ArrayList;
import java.util.List;

/**
 * dns劫持检测回调接口
 */
class DnsDetectResultCallback implements NetEnvDetectCore.DnsDetectCallback {

    final NetEnvDetectService service;

    DnsDetectResultCallback(NetEnvDetectService serv) {
        this.service = serv;
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onEnd(boolean dnsSafe) {
        boolean isHijack = !dnsSafe;

        List<Boolean> result = new ArrayList<>();
        result.add(isHijack);

        // The core reports whether DNS is safe: the reporter gets that flag, with true meaning
        // not hijacked, while the bridge gets isHijack in a one-element list.
        Reporter.getInstance().reportDnsDetectResult(!isHijack);
        CooperativeCommunicationBridge.postDnsDetectResult(service.getApplication(), result);

        service.delayStopSelf();
    }
}
