/*
 * Tags the current thread's network traffic through TrafficStats so it is counted under a given
 * tag, and does nothing below API level 15.
 */
package com.baidu.security.net;

import android.net.TrafficStats;
import android.os.Build;

import com.baidu.security.config.SecurityFlags;
import com.baidu.security.util.LogUtil;

public class TrafficStatsUtils {
    private static final boolean DEBUG = SecurityFlags.DEBUG;

    public static void setThreadTag(int tag) {
        if (Build.VERSION.SDK_INT >= 15) {
            // In debug builds, the call is logged. If the thread already has a tag other than 0 or
            // -1, that tag is logged with a stack trace, and the new tag still replaces it.
            if (DEBUG) {
                LogUtil.logNotice("TrafficStatsUtils", "set tag 0x" + Integer.toHexString(tag) + " for "
                        + Thread.currentThread().getName());
                int currentTag = TrafficStats.getThreadStatsTag();
                if (currentTag != 0 && currentTag != -1) {
                    LogUtil.logNotice("TrafficStatsUtils", "Bad logic! traffic tag already set: 0x"
                            + Integer.toHexString(currentTag));
                    Thread.dumpStack();
                }
            }
            TrafficStats.setThreadStatsTag(tag);
        }
    }

    public static void clearThreadTag() {
        if (Build.VERSION.SDK_INT >= 15) {
            LogUtil.logNotice("TrafficStatsUtils", "clearThreadStatsTag");
            // LogUtil is called here whatever the value of DEBUG, unlike in setThreadTag.
            TrafficStats.clearThreadStatsTag();
        }
    }
}
