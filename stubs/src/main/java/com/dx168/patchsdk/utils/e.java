/*
 * Stand-in for the process helper of the dx168 patch SDK (com.dx168.patchsdk.utils, the Tinker
 * patch manager; only an obfuscated AAR exists, no registry serves it). The Cast app's RooApp asks
 * it which process it runs in.
 */
package com.dx168.patchsdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Process checks.
 */
public final class e {

    private e() {
    }

    /** Whether this is the app's main process (its name is the package name). */
    public static boolean b(Context context) {
        return context.getPackageName().equals(processName(context));
    }

    /** Whether this is the app's main process, where the one-time reports run. */
    public static boolean c(Context context) {
        return b(context);
    }

    private static String processName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
