package com.baidu.common.log;

import android.util.Log;

/**
 * The suite's logger. While enabled it writes to android.util.Log; a message given with arguments
 * is formatted with String.format first. Logging is off until setLogEnable(true).
 */
public class BDLog {

    private static final String DEFAULT_TAG = "BDLog";

    private static volatile boolean enabled;

    protected BDLog() {
    }

    public static void setLogEnable(boolean enable) {
        enabled = enable;
    }

    public static void d(Object msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, Object msg, Object... args) {
        println(Log.DEBUG, tag, msg, args);
    }

    public static void i(Object msg) {
        println(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void i(String tag, Object msg, Object... args) {
        println(Log.INFO, tag, msg, args);
    }

    public static void w(Object msg) {
        println(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void w(String tag, Object msg, Object... args) {
        println(Log.WARN, tag, msg, args);
    }

    public static void e(Object msg) {
        println(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(String tag, Object msg, Object... args) {
        println(Log.ERROR, tag, msg, args);
    }

    /**
     * Writes one line at the given android.util.Log priority, if logging is on.
     */
    protected static void println(int priority, String tag, Object msg, Object... args) {
        if (!enabled) {
            return;
        }
        String text = String.valueOf(msg);
        if (msg instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) msg);
        } else if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (RuntimeException e) {
                text = text + " " + java.util.Arrays.toString(args);
            }
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
    }
}
