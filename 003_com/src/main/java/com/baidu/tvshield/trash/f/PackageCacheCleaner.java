package com.baidu.tvshield.trash.f;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.baidu.tvshield.trash.FileDeleter;
import com.baidu.tvshield.trash.debug.DebugConfig;
import com.baidu.tvshield.trash.debug.Logger;
import com.baidu.tvshield.trash.util.PackageManagerUtil;

import java.io.File;

/**
 * Cleans the cache of one package: what its internal cache folders hold, as far as this process
 * may write them, and its cache folder on the external storage.
 */
public final class PackageCacheCleaner {
    private static final boolean debugEnabled = DebugConfig.enabled;

    private PackageCacheCleaner() {
    }

    /**
     * Deletes what the cache folders of pkgName hold; the folders themselves stay.
     */
    public static void clean(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return;
        }
        PackageManager pm = PackageManagerUtil.getPackageManager(context);
        if (pm != null) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
                if (ai.dataDir != null) {
                    cleanFolder(new File(ai.dataDir, "cache"));
                    cleanFolder(new File(ai.dataDir, "code_cache"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: only the external folder can be left
            }
        }
        File external = Environment.getExternalStorageDirectory();
        if (external != null) {
            cleanFolder(new File(external, "Android/data/" + pkgName + "/cache"));
        }
    }

    private static void cleanFolder(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        if (debugEnabled) {
            Logger.debug("PackageCacheCleaner", "clean " + dir);
        }
        for (File child : children) {
            FileDeleter.delete(child, null);
        }
    }
}
