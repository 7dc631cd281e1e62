/*
 * Wrapper over android.util.Log that prefixes each message with the current thread's name and id
 * and a caller-given type id. Nothing is logged unless SecurityFlags.DEBUG was set when the class
 * loaded.
 */
package com.baidu.security.util;

import android.util.Log;

import com.baidu.security.config.SecurityFlags;

public class LogUtil {

    public static final String TAG = SecurityFlags.TAG;

    /**
     * Read once at class load, and nothing here changes it afterwards.
     */
    private static boolean enabled = SecurityFlags.DEBUG;

    public static void logInfo(String typeId, String content) {
        if (enabled) {
            Log.i(TAG, formatMessage(typeId, content));
        }
    }

    /**
     * Debug and notice messages go out at info level, the same as logInfo.
     */
    public static void logDebug(String typeId, String content) {
        if (enabled) {
            Log.i(TAG, formatMessage(typeId, content));
        }
    }

    public static void logNotice(String typeId, String content) {
        if (enabled) {
            Log.i(TAG, formatMessage(typeId, content));
        }
    }

    public static void logWarning(String typeId, String content) {
        if (enabled) {
            Log.w(TAG, formatMessage(typeId, content));
        }
    }

    /**
     * For thread "main" with id 1, type "Net" and content "x", the result is "[thread : main : 1]
     * [Net] x".
     */
    private static String formatMessage(String typeId, String content) {
        return "[thread : " + Thread.currentThread().getName() + " : " + Thread.currentThread().getId() + "] " + "["
                + typeId + "] " + content;
    }

}
