/*
 * Connects the network check to WifiCheckEntry: it loads results only when the network is
 * available and otherwise does nothing.
 */
package com.baidu.ned;

import com.baidu.common.network.NetworkInfoUtil;

class WifiNetworkCallback implements NetworkInfoUtil.CallBack {
    final WifiCheckEntry entry;
    WifiNetworkCallback( WifiCheckEntry wifiCheckEntry){
        this.entry = wifiCheckEntry;
    }

    @Override
    public void onNetworkAvailable(int currentNetworkType,
                                   boolean networkavailable) {
        // 有网络时才读取检测结果
        if (networkavailable) {
            entry.loadCachedResult();
        }
    }
}
