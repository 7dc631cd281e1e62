package com.baidu.common.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store with one file per subsystem, kept in SharedPreferences named "mmkv_" plus the
 * subsystem. init must run before the first read or write.
 */
public final class MMKVWrapper {

    private static volatile Context appContext;

    private MMKVWrapper() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void putLong(String subSystem, String key, long value) {
        prefs(subSystem).edit().putLong(key, value).apply();
    }

    public static long getLong(String subSystem, String key, long defaultValue) {
        return prefs(subSystem).getLong(key, defaultValue);
    }

    private static SharedPreferences prefs(String subSystem) {
        return appContext.getSharedPreferences("mmkv_" + subSystem, Context.MODE_PRIVATE);
    }
}
