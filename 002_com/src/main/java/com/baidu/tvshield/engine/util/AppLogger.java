package com.baidu.tvshield.engine.util;

import android.util.Log;

/**
 * The x49 plug-in's log, under the tag "tvshield_x49".
 */
public final class AppLogger {

    private static final String TAG = "tvshield_x49";

    private AppLogger() {
    }

    /**
     * Logs one message at debug level.
     */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
