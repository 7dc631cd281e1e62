/*
 * Stand-in for Tray's app-wide preferences (net.grandcentrix.tray.AppPreferences; Tray is an AAR on
 * jcenter, which no longer serves it). Tray shares preferences between an app's processes through
 * a content provider; here they are kept in one SharedPreferences file opened for every process.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences shared by all of the app's processes.
 */
public class AppPreferences {

    private static final String FILE = "tray_app_preferences";

    private final SharedPreferences preferences;

    @SuppressWarnings("deprecation")
    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
    }

    /** The stored value, or defaultValue when there is none. */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** Stores the value; returns whether it was written. */
    public boolean put(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }
}
