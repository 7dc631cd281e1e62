/*
 * Bridges the TVH Callback for doWifiSafeScan to the WifiSafeScanCallback held by the
 * WifiPluginInitRunnable that made the call. onEnd parses the JSON result into a WifiSafeResult,
 * and onError sends a new WifiSafeResult, so the listener gets an onEnd on both success and error.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;
import com.baidu.tvshield.ac.Callback;

import org.json.JSONException;
import org.json.JSONObject;

class WifiSafeScanPluginCallback extends Callback {

    final WifiPluginInitRunnable wrapper;

    WifiSafeScanPluginCallback(WifiPluginInitRunnable wrapper) {
        this.wrapper = wrapper;
    }

    @Override public Object onBegin(Object... arguments) {
        BDLog.i("ShiledWrapper", "Plugin#doWifiSafeScan() start ");
        if (wrapper.callback != null) {
            wrapper.callback.onBegin();
        }
        return super.onBegin(arguments);
    }

    @Override public Object onEnd(Object... arguments) {
        BDLog.i("ShiledWrapper", "Plugin#doWifiSafeScan() end ");
        BDLog.i("ShiledWrapper", "scanResult: " + arguments[0]);
        NetEnvDetectCore.WifiSafeResult wifiSafeResult = null;
        try {
            // The result is created before parsing, so on a JSONException the callback still
            // receives it, with the fields read before the failing key set and the rest at their
            // initial values; e.g. a missing isWifiSSLSafe leaves redirectUrl and checktime unset.
            wifiSafeResult = new NetEnvDetectCore.WifiSafeResult();
            JSONObject topObj = new JSONObject((String) arguments[0]);
            // Expected shape: a datas object with six booleans and redirectUrl, plus a state
            // object with checktime.
            JSONObject dataObj = topObj.getJSONObject("datas");
            wifiSafeResult.isNetOnline = dataObj.getBoolean("isNetOnline");
            wifiSafeResult.isNotFakeDNS = dataObj.getBoolean("isNotFakeDNS");
            wifiSafeResult.isNotFakeWifi = dataObj.getBoolean("isNotFakeWifi");
            wifiSafeResult.isWifiArpSafe = dataObj.getBoolean("isWifiArpSafe");
            wifiSafeResult.isWifiEncryption = dataObj.getBoolean("isWifiEncryption");
            wifiSafeResult.isWifiSSLSafe = dataObj.getBoolean("isWifiSSLSafe");
            wifiSafeResult.redirectUrl = dataObj.getString("redirectUrl");

            JSONObject stateObj = topObj.getJSONObject("state");
            wifiSafeResult.checktime = stateObj.getLong("checktime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (wrapper.callback != null) {
            wrapper.callback.onEnd(wifiSafeResult);
        }
        return super.onEnd(arguments);
    }

    @Override public Object onError(Object... arguments) {
        BDLog.i("ShiledWrapper", "Plugin#doWifiSafeScan() error: " + arguments[0]);
        if (wrapper.callback != null) {
            wrapper.callback.onEnd(new NetEnvDetectCore.WifiSafeResult());
        }
        return super.onError(arguments);
    }
}
