/*
 * Keeps preferences in an in-memory map that mirrors the saturn_sp_data SharedPreferences file.
 * initPrefs loads the file into the map once. Reads come only from the map, while writes update
 * the map at once and persist asynchronously through apply. initPrefs must run before any put,
 * since prefs is null until then.
 */
package com.baidu.otasdk.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PrefStore {
    private static ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap();
    private static SharedPreferences prefs;
    private static boolean initialized = false;

    public static void initPrefs(Context context) {
        if (!initialized) {
            initialized = true;
            prefs = context.getSharedPreferences("saturn_sp_data", Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                cache.put(entry.getKey(), entry.getValue());
            }
        }

    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return hasKey(key) ? ((Boolean)cache.get(key)).booleanValue() : defaultValue;
    }

    private static boolean hasKey(String key) {
        return cache.containsKey(key);
    }

    public static void putString(String key, String value) {
        cache.put(key, value);
        prefs.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, which VersionUtil treats as version 0.0.0.0.
        return hasKey(key) ? (String)cache.get(key) : "";
    }

    public static void putBoolean(String key, boolean value) {
        cache.put(key, Boolean.valueOf(value));
        prefs.edit().putBoolean(key, value).apply();
    }
}
