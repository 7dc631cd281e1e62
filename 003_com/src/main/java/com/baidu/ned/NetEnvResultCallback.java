/*
 * Turns a finished Wi-Fi safety check into a NedResult, posts it in a one-element list through the
 * bridge, hands the same object to the service's Wi-Fi report, then asks the service for a delayed
 * stop.
 */
package com.baidu.ned;

import c.b.libccb.inner.CooperativeCommunicationBridge;
import c.b.libccb.model.NedResult;

import com.baidu.wrapper.NetEnvDetectCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Wifi 安全检测回调接口
 */
class NetEnvResultCallback implements NetEnvDetectCore.NetEnvDetectCallback {

    final NetEnvDetectService service;

    NetEnvResultCallback(NetEnvDetectService nedService) {
        this.service = nedService;
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onEnd(NetEnvDetectCore.WifiSafeResult result) {
        List<NedResult> resultList = new ArrayList<>();

        NedResult ned = new NedResult();

        // Every field but wifiIntensity is copied straight from the core's result; intensity is
        // always sent as 0.
        ned.checkTime = result.checktime;
        ned.isNetOnline = result.isNetOnline;
        ned.isNotFakeDNS = result.isNotFakeDNS;
        ned.isNotFakeWifi = result.isNotFakeWifi;
        ned.isWifiArpSafe = result.isWifiArpSafe;
        ned.isWifiEncryption = result.isWifiEncryption;
        ned.isWifiSSLSafe = result.isWifiSSLSafe;
        ned.wifiIntensity = 0;
        ned.wifiRedirectURL = result.redirectUrl;

        resultList.add(ned);
        CooperativeCommunicationBridge.postNedResult(service.getApplication(), resultList);

        // A JSON failure in the report is only printed, so the delayed stop below still runs.
        try {
            service.reportWifiResult(ned);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        service.delayStopSelf();
    }
}
