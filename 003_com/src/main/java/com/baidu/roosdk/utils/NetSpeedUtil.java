package com.baidu.roosdk.utils;

import com.baidu.roosdk.utils.connectionclass.ConnectionClassManager;
import com.baidu.roosdk.utils.connectionclass.DeviceBandwidthSampler;

public enum NetSpeedUtil {
    INSTANCE;

    private static final String TAG = "NetSpeedUtil";
    private ConnectionClassManager connectionClassManager = ConnectionClassManager.getInstance();
    private DeviceBandwidthSampler deviceBandwidthSampler = DeviceBandwidthSampler.getInstance();

    public void registerListener(ConnectionClassManager.ConnectionChangeListener listener) {
        connectionClassManager.addListener(listener);
    }

    public void unregisterListener(ConnectionClassManager.ConnectionChangeListener listener) {
        connectionClassManager.removeListener(listener);
    }

    public void start() {
        deviceBandwidthSampler.startSampling();
    }

    public void stop() {
        deviceBandwidthSampler.stopSampling();
    }
}
