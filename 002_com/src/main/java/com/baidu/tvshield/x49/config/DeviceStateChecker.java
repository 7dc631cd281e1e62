package com.baidu.tvshield.x49.config;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.baidu.tvshield.engine.util.PermissionUtils;

/**
 * What the plug-in knows of the device and of its engine files: whether the device id (IMEI) may
 * be read, and the state and version of the native engine files in the module folder.
 */
public class DeviceStateChecker {

    /**
     * The engine's files (libraries) are in the module folder.
     */
    public static final int STATE_FILES_READY = 4;

    private static final String PREFS_NAME = "tvshield_x49_state";
    private static final String KEY_STATE = "state";
    private static final String KEY_SO_VERSION = "so_version";

    private final Context context;
    private final SharedPreferences prefs;

    public DeviceStateChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether the device has telephony, so that it has a device id (IMEI) at all.
     */
    public boolean isEnabled() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Whether the app may read the device id (READ_PHONE_STATE granted).
     */
    public boolean isAllowed() {
        return PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE});
    }

    /**
     * The state of the engine files; STATE_FILES_READY once they were fetched, 0 before.
     */
    public int getState() {
        return prefs.getInt(KEY_STATE, 0);
    }

    public void setState(int state) {
        prefs.edit().putInt(KEY_STATE, state).apply();
    }

    /**
     * The version of the engine libraries in the module folder (the plug-in version without
     * dots, as in their file names), or "" when none were fetched.
     */
    public String getSoVersion() {
        return prefs.getString(KEY_SO_VERSION, "");
    }

    public void setSoVersion(String version) {
        prefs.edit().putString(KEY_SO_VERSION, version).apply();
    }
}
