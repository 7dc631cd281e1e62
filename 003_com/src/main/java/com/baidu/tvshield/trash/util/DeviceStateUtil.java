package com.baidu.tvshield.trash.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the device as the engine's data updates see it.
 */
public final class DeviceStateUtil {
    /**
     * A network is connected: data updates can run now.
     */
    public static final int STATE_ONLINE = 0;
    /**
     * No network: a data update has to wait, so its key is marked dirty.
     */
    public static final int STATE_OFFLINE = 1;

    private DeviceStateUtil() {
    }

    /**
     * Returns STATE_ONLINE or STATE_OFFLINE.
     */
    @SuppressWarnings("deprecation")
    public static int getState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? STATE_ONLINE : STATE_OFFLINE;
        } catch (RuntimeException e) {
            return STATE_OFFLINE;
        }
    }
}
