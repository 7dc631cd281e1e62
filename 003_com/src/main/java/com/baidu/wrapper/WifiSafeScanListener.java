/*
 * Listener for the wifi safety scan in a full network detection: it flags core.wifiChecking while
 * the scan runs, clears the flag on completion, then passes the WifiSafeResult and the
 * NetEnvDetectCallback to NetEnvDetectCore.dispatchWifiResult.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;

class WifiSafeScanListener implements NetEnvDetectCore.WifiSafeScanCallback {
    final NetEnvDetectCore core;
    final NetEnvDetectCore.NetEnvDetectCallback callback;

    WifiSafeScanListener(NetEnvDetectCore core, NetEnvDetectCore.NetEnvDetectCallback callback) {
        this.core = core;
        this.callback = callback;
    }

    @Override
    public void onBegin() {
        BDLog.i("ShiledWrapper", "doWifiSafeScan onbegin");
        core.wifiChecking = true;
    }

    @Override
    public void onEnd(NetEnvDetectCore.WifiSafeResult wifiResult) {
        BDLog.i("ShiledWrapper", "doWifiSafeScan onEnd");
        core.wifiChecking = false;
        NetEnvDetectCore.dispatchWifiResult(core, wifiResult, callback);
    }
}
