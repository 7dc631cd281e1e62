/*
 * Small helpers for the crash-reporting code: date strings, human-readable sizes, stack frame
 * extraction, preference commits and permission checks. Only formatTime and hasPermission keep
 * state, namely a shared formatter and a cached package manager.
 */
package com.baidu.crabsdk.lite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.crabsdk.lite.util.CrabConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class LiteUtils {
    private static SimpleDateFormat timeFormat;
    private static PackageManager packageManager;

    public static String getTodayDate() {
        // A new formatter is made per call, so no lock is needed here, unlike formatTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * Each unit keeps one decimal, truncated rather than rounded: 1,234,567 bytes gives
     * 1234567/100000 = 12, then 12/10f = 1.2, so "1.2M". Values under 1000, and negative values,
     * print as plain bytes.
     */
    public static String formatSize(long sizeByte) {
        if ((sizeByte / 1000000000) > 0)
            return sizeByte / 100000000 / 10f + "G";
        if ((sizeByte / 1000000) > 0)
            return sizeByte / 100000 / 10f + "M";
        if ((sizeByte / 1000) > 0)
            return sizeByte / 100 / 10f + "K";
        else
            return sizeByte + "B";
    }

    public static String getFirstFrame(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        StackTraceElement[] elements = throwable.getStackTrace();
        // A throwable with an empty stack trace yields "N/A" instead of failing.
        return elements.length > 0 ? elements[0].toString() : "N/A";
    }

    public static synchronized String formatTime(Date time) {
        // The formatter is created lazily and shared; SimpleDateFormat is not thread-safe, so
        // callers are serialised on the class lock.
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        }
        return timeFormat.format(time);
    }

    public static void commitEditor(SharedPreferences.Editor editor, boolean value) {
        // apply writes asynchronously and commit synchronously, so passing true forces a
        // synchronous write.
        if (Build.VERSION.SDK_INT >= 9 && !value) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static boolean hasPermission(Context context, String perm) {
        // The manager from the first context seen is kept and reused for later calls.
        if (packageManager == null)
            packageManager = context.getPackageManager();

        try {
            return packageManager.checkPermission(perm, context.getPackageName()) == PackageManager
                    .PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static String getCrashLocation(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        Throwable cause = throwable;
        // Uses the innermost cause's frames, not the outer wrapper's.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }

        StackTraceElement[] elements = cause.getStackTrace();
        String packageName = CrabConfig.getAppPackage();
        // Returns the first frame whose class name contains the app package. It falls back to the
        // top frame, or "N/A" if the trace is empty.
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getClassName().contains(packageName)) {
                return elements[i].toString();
            }
        }

        return elements.length > 0 ? elements[0].toString() : "N/A";
    }
}
