/*
 * Static logging helpers that send every message to the Android log under one fixed tag, with
 * optional String.format formatting of the message.
 */
package com.baidu.download.common;

import android.util.Log;

public final class Logger {

    public static void verbose( String msg) {
        log(Log.VERBOSE, msg);
    }

    public static void debug( String msg) {
        log(Log.DEBUG, msg);
    }

    public static void warn( String msg) {
        log(Log.WARN, msg);
    }

    public static void error( String msg) {
        log(Log.ERROR, msg);
    }

    /**
     * The format variants call String.format with the default locale, so a malformed pattern
     * throws IllegalFormatException to the caller and nothing is logged.
     */
    public static void verbose( String format, Object... args) {
        log(Log.VERBOSE, String.format(format, args));
    }

    public static void debug( String format, Object... args) {
        log(Log.DEBUG, String.format(format, args));
    }

    public static void warn( String format, Object... args) {
        log(Log.WARN, String.format(format, args));
    }

    public static void error( String format, Object... args) {
        log(Log.ERROR, String.format(format, args));
    }

    /**
     * All public methods pass through here, so the tag and the level mapping are kept in one
     * place.
     */
    private static void log( int level,  String msg) {
        printLog(level, msg);
    }

    private static void printLog( int level,  String msg) {
        // Maps each level constant to the matching android.util.Log method; a level with no case,
        // such as ASSERT, is dropped without output.
        switch (level) {
            case Log.INFO:
                Log.i("saturn_ota", msg);
                break;
            case Log.DEBUG:
                Log.d("saturn_ota", msg);
                break;
            case Log.VERBOSE:
                Log.v("saturn_ota", msg);
                break;
            case Log.WARN:
                Log.w("saturn_ota", msg);
                break;
            case Log.ERROR:
                Log.e("saturn_ota", msg);
                break;
            default:
                break;
        }
    }
}
