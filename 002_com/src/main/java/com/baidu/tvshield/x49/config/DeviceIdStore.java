package com.baidu.tvshield.x49.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the plug-in keeps its device id: encrypted, and as made.
 */
public class DeviceIdStore {

    private static final String PREFS_NAME = "tvshield_x49_device";
    private static final String KEY_ENCRYPTED = "encrypted_id";
    private static final String KEY_PLAIN = "plain_id";

    private final SharedPreferences prefs;

    public DeviceIdStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored encrypted id (Base64), or "" when none. */
    public String getEncryptedId() {
        return prefs.getString(KEY_ENCRYPTED, "");
    }

    public void setEncryptedId(String id) {
        prefs.edit().putString(KEY_ENCRYPTED, id).apply();
    }

    /** The stored id as made, or "" when none. */
    public String getPlainId() {
        return prefs.getString(KEY_PLAIN, "");
    }

    public void setPlainId(String id) {
        prefs.edit().putString(KEY_PLAIN, id).apply();
    }
}
