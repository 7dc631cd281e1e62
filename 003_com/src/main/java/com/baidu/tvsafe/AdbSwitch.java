package com.baidu.tvsafe;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.common.file.InterProcessStorage;
import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;

/**
 * The host's ADB switch: sets the system ADB setting, and with the switch service running keeps
 * it at the value chosen here. Writing the setting needs the system's permission
 * (WRITE_SECURE_SETTINGS).
 */
final class AdbSwitch {

    private static final String TAG = "AdbSwitchService";
    static final String STORAGE = "adbswitch";

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static InterProcessStorage storage;

    private AdbSwitch() {
    }

    /**
     * Keeps the context; restarts the switch service when it was left on.
     */
    static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        storage = InterProcessStorage.newInstance(context, STORAGE);
        if (storage.get("adbservice", false)) {
            BDLog.i(TAG, "adb switch service was on, restart it");
            startService();
        }
    }

    /**
     * Chooses ADB on or off and applies it now. False when the setting could not be written or
     * init has not run.
     */
    static boolean changeAdbSwitch(Boolean isOn) {
        if (context == null || isOn == null) {
            return false;
        }
        storage.put("adbswitch", isOn);
        Reporter.getInstance().reportAdbSwitch(isOn);
        return writeAdbSetting(context, isOn);
    }

    /**
     * 1 when ADB is on, 0 when off, -1 when init has not run.
     */
    static int queryAdbSwitch() {
        if (context == null) {
            return -1;
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0 ? 1 : 0;
    }

    static boolean startAdbSwitchService() {
        if (context == null) {
            return false;
        }
        storage.put("adbservice", true);
        return startService();
    }

    static boolean stopAdbSwitchService() {
        if (context == null) {
            return false;
        }
        storage.put("adbservice", false);
        context.stopService(new Intent(context, AdbSwitchService.class));
        return true;
    }

    /**
     * Writes the system ADB setting. False when the system refuses.
     */
    static boolean writeAdbSetting(Context ctx, boolean enabled) {
        try {
            return Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.ADB_ENABLED, enabled ? 1 : 0);
        } catch (Exception e) {
            BDLog.e(TAG, "write adb setting failed: " + e);
            return false;
        }
    }

    private static boolean startService() {
        try {
            ComponentName started = context.startService(new Intent(context, AdbSwitchService.class));
            return started != null;
        } catch (Exception e) {
            BDLog.e(TAG, "start AdbSwitchService failed: " + e);
            return false;
        }
    }
}
