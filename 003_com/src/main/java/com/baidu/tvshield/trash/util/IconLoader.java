package com.baidu.tvshield.trash.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Loads the icon of an app from its apk file.
 */
public final class IconLoader {

    private IconLoader() {
    }

    /**
     * Returns the icon that the apk at apkPath declares, or null when the file is no readable apk.
     */
    public static Drawable loadIcon(Context context, String apkPath) {
        PackageManager pm = PackageManagerUtil.getPackageManager(context);
        if (pm == null || apkPath == null) {
            return null;
        }
        try {
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo ai = info.applicationInfo;
            // the resources of an uninstalled apk are found through its source path
            ai.sourceDir = apkPath;
            ai.publicSourceDir = apkPath;
            return ai.loadIcon(pm);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
