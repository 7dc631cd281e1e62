/*
 * Holds static debug flags: init caches whether the app is debuggable, callers toggle super mode,
 * and isTestVersion inspects the version string.
 */
package com.baidu.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.common.log.BDLog;

public final class DebugUtil {

    private static boolean debugMode = false;

    private static boolean superMode = false;

    private DebugUtil() {
    }

    public static void init(Context context) {
        // The cached flag stays false until init is called.
        debugMode = isDebugMode(context);
    }

    public static boolean isDebugMode(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Only the debuggable bit of the application flags is tested; any exception is logged
            // and yields false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            BDLog.e("DebugUtil", e.toString());
        }
        return false;
    }

    public static boolean isSuperMode() {
        return superMode;
    }

    public static boolean isTestVersion(Context context) {
        String[] versionStringSplits;
        String versionString = Utility.getTvVersion(context);
        if (TextUtils.isEmpty(versionString)) {
            return false;
        }
        // The dot is escaped because split takes a regex.
        versionStringSplits = versionString.split("\\.");
        if (versionStringSplits.length == 4) {
            return true;
        }
        return false;
    }

    public static void setSuperMode(boolean enabled) {
        DebugUtil.superMode = enabled;
    }
}
