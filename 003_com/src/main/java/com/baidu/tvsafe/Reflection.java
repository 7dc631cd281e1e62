package com.baidu.tvsafe;

import android.content.Context;
import android.os.Build;

import com.baidu.common.log.BDLog;

import java.lang.reflect.Method;

/**
 * Lifts the hidden-API restrictions of Android 9 and later for this process, so the plug-in
 * framework can reach the platform members it needs.
 */
final class Reflection {

    private static final String TAG = "Reflection";

    private Reflection() {
    }

    /**
     * Exempts every hidden member through VMRuntime.setHiddenApiExemptions, reached through
     * Class's own reflective methods so the call comes from the system. Returns 0 on success or
     * below API 28, -1 on failure.
     */
    static int unseal(Context context) {
        if (Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass,
                    "setHiddenApiExemptions", new Class[]{String[].class});
            Object runtime = getRuntime.invoke(null);
            // "L" is the prefix of every class descriptor, so every member is exempted.
            setHiddenApiExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
            return 0;
        } catch (Throwable e) {
            BDLog.w(TAG, "unseal failed: " + e);
            return -1;
        }
    }
}
