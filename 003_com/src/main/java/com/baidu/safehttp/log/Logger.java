package com.baidu.safehttp.log;

import android.util.Log;

/**
 * SafeHttp's logger: each level goes to the platform log under the caller's tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Same as warning.
     */
    public static void warn(String tag, String msg) {
        warning(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
