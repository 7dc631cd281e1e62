package com.baidu.tvshield.trash.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The trash engine's own preferences file.
 */
public final class PrefsUtil {
    static final String NAME = "trash_engine";

    private PrefsUtil() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the long stored under key, or defValue.
     */
    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }
}
