package com.baidu.tvshield.trash.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * PackageManager access of the trash engine.
 */
public final class PackageManagerUtil {

    private PackageManagerUtil() {
    }

    /**
     * Returns the context's PackageManager, or null when there is none (no context, or the
     * package service is gone).
     */
    public static PackageManager getPackageManager(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
