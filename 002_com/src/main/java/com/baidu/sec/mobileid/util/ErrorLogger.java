package com.baidu.sec.mobileid.util;

import android.util.Log;

/**
 * The device id library's log of the errors it swallows, under the tag "MobileId".
 */
public final class ErrorLogger {

    private static final String TAG = "MobileId";

    private ErrorLogger() {
    }

    /**
     * Logs the error at debug level.
     */
    public static void log(Throwable t) {
        Log.d(TAG, String.valueOf(t));
    }
}
