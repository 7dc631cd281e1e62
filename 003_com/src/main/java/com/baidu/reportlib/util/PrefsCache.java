/*
 * Wraps one SharedPreferences file behind static int and long accessors that default to 0. init
 * must run before any accessor, since each one dereferences prefs.
 */
package com.baidu.reportlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsCache {

    private static boolean initialized;
    private static SharedPreferences prefs;

    public static void init(Context ctx, boolean perProcess) {
        // Only the first call takes effect, so later perProcess values are ignored. An empty
        // process name yields a file named "_SP".
        if (initialized) return;
        initialized = true;
        // A per-process preferences file is named after the current process
        String name = perProcess ? ProcessUtils.getCurrentProcessName(ctx) + "_SP" : "report_sp_data";
        prefs = ctx.getSharedPreferences(name, 0);
    }

    public static long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
