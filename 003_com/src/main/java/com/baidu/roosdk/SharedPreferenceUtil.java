/*
 * Keeps an in-memory map that mirrors the "roo_dlna" preferences file, the same file
 * RooServer.init writes. init must run first: it reads every stored entry into values and keeps
 * the SharedPreferences handle that the setters need. Setters update the map and persist through
 * apply, which writes asynchronously. Getters read only from the map, and every setter and getter
 * locks on the enum instance.
 */
package com.baidu.roosdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public enum SharedPreferenceUtil {

    INSTANCE;

    private static final String TAG = SharedPreferenceUtil.class.getSimpleName();

    private SharedPreferences sharedPref;
    /**
     * Holds every entry loaded by init plus later writes; getters never read the file itself.
     */
    private Map<String, Object> values = new HashMap<>();
    private boolean init = false;

    /**
     * Keys are the constant names, because toString on an enum constant returns its name, e.g.
     * "StartCount".
     */
    public enum Type {
        StartCount,
        ThirdPlayerInfo,
    }

    public void setInt(Type type, int value) {
        synchronized (this) {
            String key = type.toString();
            values.put(key, value);
            sharedPref.edit().putInt(key, value).apply();
        }
    }

    public void setString(Type type, String value) {
        synchronized (this) {
            String key = type.toString();
            values.put(key, value);
            sharedPref.edit().putString(key, value).apply();
        }
    }

    public void setString(String name, String value) {
        synchronized (this) {
            values.put(name, value);
            sharedPref.edit().putString(name, value).apply();
        }
    }

    /**
     * Returns "" when the name is absent; a stored non-String value makes the cast throw
     * ClassCastException.
     */
    public String getString(String name) {
        synchronized (this) {
            String result = "";
            if (findKey(name)) {
                result = (String) values.get(name);
            }
            return result;
        }
    }

    /**
     * Unchecked cast: getValue(Type.StartCount, 0) returns 0 until setInt has stored a value, then
     * returns the stored Integer.
     */
    public <T> T getValue(Type type, T defaultValue) {
        synchronized (this) {
            String key = type.toString();
            T ret = defaultValue;
            if (findKey(key)) {
                ret = (T) values.get(key);
            }
            return ret;
        }
    }

    private boolean findKey(String key) {
        return values.containsKey(key);
    }


    /**
     * Runs once; later calls are ignored, even with a different context.
     */
    public void init(Context context) {
        if (!init) {
            sharedPref = context.getSharedPreferences("roo_dlna", android.content.Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : sharedPref.getAll().entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            init = true;
        }
    }
}
