package com.baidu.common;

import android.util.Log;

import com.baidu.common.log.BDLog;

/**
 * The logger under the names that the media and update code uses: the BDLog levels, word-named
 * levels, and log/logFormat at debug level.
 */
public class LogUtil extends BDLog {

    protected LogUtil() {
    }

    public static void setDebug(boolean debug) {
        setLogEnable(debug);
    }

    public static void debug(Object msg) {
        println(Log.DEBUG, null, msg);
    }

    public static void debug(String tag, Object msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void info(Object msg) {
        println(Log.INFO, null, msg);
    }

    public static void info(String tag, Object msg) {
        println(Log.INFO, tag, msg);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        println(Log.INFO, tag, format, args);
    }

    public static void verbose(String tag, Object msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void warn(Object msg) {
        println(Log.WARN, null, msg);
    }

    public static void warn(String tag, Object msg) {
        println(Log.WARN, tag, msg);
    }

    public static void error(Object msg) {
        println(Log.ERROR, null, msg);
    }

    public static void error(String tag, Object msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void log(Object msg) {
        println(Log.DEBUG, null, msg);
    }

    public static void log(String tag, Object msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void logFormat(String tag, String format, Object... args) {
        println(Log.DEBUG, tag, format, args);
    }
}
