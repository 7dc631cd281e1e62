package com.lorlebex.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings (server info expiry, API version, extra fields, virus descriptions),
 * in the SDK's shared preferences file.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "lorlebex_cloudscan_sdk_shared_pref";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Long getLong(Context context, String key, Long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
