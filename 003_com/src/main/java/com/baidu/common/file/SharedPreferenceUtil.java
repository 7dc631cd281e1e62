package com.baidu.common.file;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton cache over the security app's "roo_common" preferences, like
 * com.baidu.roosdk.SharedPreferenceUtil: reads come from the in-memory map and writes go to both,
 * under the instance lock. init must run before the first write.
 */
public enum SharedPreferenceUtil {

    INSTANCE;

    private SharedPreferences sharedPref;
    private final Map<String, Object> values = new HashMap<>();
    private boolean init = false;

    public enum Type {
        StartCount,
        FirstScanReport,
        FirstInstallApp,
        FIRST_INSTALL_APP_TIME,
        ROM_REPORTED,
        LAST_TV_VERSION,
        LAST_SDK_VERSION,
        LAST_CONNECT_WIFI_NAME,
        LAST_SHOW_DNS_PROTECT_TIME,
        MAIN_QUERY_UPDATE_BEGIN_TIME,
        QUERY_SDK_PLUGIN_TIME,
        KARMA_FIX_CHECK_TIME,
        VULN_CLOUD_SWITCH_QUERY_TIME,
        DNS_SWITCH_CACHE,
        DNS_SWITCH_LAST_QUERY_TIME,
        DEVICEINFO_REPORT_LAST_DAY_FOR_ZID,
    }

    public void setInt(Type type, int value) {
        setInt(type.toString(), value);
    }

    public void setInt(String name, int value) {
        synchronized (this) {
            values.put(name, value);
            sharedPref.edit().putInt(name, value).apply();
        }
    }

    public void setLong(Type type, long value) {
        synchronized (this) {
            String key = type.toString();
            values.put(key, value);
            sharedPref.edit().putLong(key, value).apply();
        }
    }

    public void setBool(Type type, boolean value) {
        synchronized (this) {
            String key = type.toString();
            values.put(key, value);
            sharedPref.edit().putBoolean(key, value).apply();
        }
    }

    public void setString(Type type, String value) {
        setString(type.toString(), value);
    }

    public void setString(String name, String value) {
        synchronized (this) {
            values.put(name, value);
            sharedPref.edit().putString(name, value).apply();
        }
    }

    /**
     * Returns "" for an absent name.
     */
    public String getString(String name) {
        synchronized (this) {
            Object value = values.get(name);
            return value == null ? "" : (String) value;
        }
    }

    public int getInt(String name, int defaultValue) {
        synchronized (this) {
            Object value = values.get(name);
            return value == null ? defaultValue : (Integer) value;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Type type, T defaultValue) {
        synchronized (this) {
            String key = type.toString();
            return values.containsKey(key) ? (T) values.get(key) : defaultValue;
        }
    }

    /**
     * Loads the preferences once; later changes by other writers are not seen by this cache.
     */
    public void init(Context context) {
        synchronized (this) {
            if (!init) {
                sharedPref = context.getSharedPreferences("roo_common", Context.MODE_PRIVATE);
                values.putAll(sharedPref.getAll());
                init = true;
            }
        }
    }
}
