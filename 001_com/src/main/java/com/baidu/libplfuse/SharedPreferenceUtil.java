package com.baidu.libplfuse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The fuse state of one plug-in, in preferences named after its package. Writes are committed at
 * once, because a crash handler writes just before the process ends.
 */
public final class SharedPreferenceUtil {

    /**
     * The keys of the fuse state.
     */
    public enum Type {
        /** The version code the state belongs to. */
        VER_CODE,
        /** Java crashes counted so far. */
        CRASH_TIMES,
        /** True once the Java crashes fused the plug-in. */
        CRASH_FUSED
    }

    private final SharedPreferences prefs;

    public SharedPreferenceUtil(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The stored value of type, read as the kind of defaultValue (Integer, Long, Boolean, Float or
     * String); defaultValue when it is absent, of another kind or of an unsupported kind.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Type type, T defaultValue) {
        String key = type.name();
        try {
            if (!prefs.contains(key)) {
                return defaultValue;
            }
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(prefs.getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(prefs.getLong(key, (Long) defaultValue));
            } else if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(prefs.getBoolean(key, (Boolean) defaultValue));
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(prefs.getFloat(key, (Float) defaultValue));
            } else if (defaultValue instanceof String) {
                return (T) prefs.getString(key, (String) defaultValue);
            }
        } catch (ClassCastException e) {
            // Stored as another kind: the default stands.
        }
        return defaultValue;
    }

    /**
     * Stores value under type: Integer, Long, Boolean and Float as such, anything else as its
     * string form.
     */
    public void put(Type type, Object value) {
        String key = type.name();
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * Drops every key.
     */
    public void clear() {
        prefs.edit().clear().commit();
    }
}
