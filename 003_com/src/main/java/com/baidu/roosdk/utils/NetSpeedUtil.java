/*
 * A singleton front for two shared objects: listeners are added to and removed from
 * ConnectionClassManager, while start and stop switch TrafficSampler sampling on and off.
 */
package com.baidu.roosdk.utils;

import com.baidu.roosdk.utils.connectionclass.ConnectionClassManager;
import com.baidu.roosdk.utils.connectionclass.TrafficSampler;

public enum NetSpeedUtil {
    INSTANCE;

    private static final String TAG = "NetSpeedUtil";
    /**
     * Obtained once, when the enum constant is created, and kept for its whole lifetime.
     */
    private ConnectionClassManager connectionClassManager = ConnectionClassManager.getInstance();
    private TrafficSampler deviceBandwidthSampler = TrafficSampler.getInstance();

    public void registerListener(ConnectionClassManager.ConnectionChangeListener listener) {
        connectionClassManager.addListener(listener);
    }

    public void unregisterListener(ConnectionClassManager.ConnectionChangeListener listener) {
        connectionClassManager.removeListener(listener);
    }

    public void start() {
        deviceBandwidthSampler.start();
    }

    public void stop() {
        deviceBandwidthSampler.stop();
    }
}
