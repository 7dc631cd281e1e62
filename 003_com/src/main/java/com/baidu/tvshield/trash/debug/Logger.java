package com.baidu.tvshield.trash.debug;

import android.util.Log;

/**
 * Log helper of the trash engine, over android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Writes a debug line.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Writes an error line with the throwable's stack trace.
     */
    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
