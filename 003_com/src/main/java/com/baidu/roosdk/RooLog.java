package com.baidu.roosdk;

import android.util.Log;

/**
 * The logger of the cast SDK; b logs at debug level, like d.
 */
public final class RooLog extends com.baidu.common.LogUtil {

    private RooLog() {
    }

    public static void b(String tag, Object msg) {
        println(Log.DEBUG, tag, msg);
    }
}
