/*
 * Resolves a human-readable label for an APK file on disk by parsing the archive with
 * PackageManager. It falls back to the package name passed in when the path is empty, the manager
 * is null, the archive cannot be parsed, or label loading throws. Each call is logged with its
 * elapsed time.
 */
package com.baidu.security.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppLabelUtils {
    /**
     * 根据安装包路径返回应用名称，取不到时返回传入的包名
     */
    public static String getAppLabel(PackageManager pm, String pkgName,
            String path) {
        // Only the empty string is filtered here; a null path still goes on to
        // getPackageArchiveInfo.
        if (!("".equals(path))) {
            String tempPkgName = pkgName;
            long startTime = System.currentTimeMillis();
            if (pm != null) {
                PackageInfo info = null;
                try {
                    // Locking on the class object means concurrent callers parse one archive at a
                    // time.
                    synchronized (AppLabelUtils.class) {
                        info = pm.getPackageArchiveInfo(path, 0);
                    }
                    if (info != null) {
                        ApplicationInfo appInfo = info.applicationInfo;
                        // Pointing both source dirs at the file lets loadLabel resolve the label
                        // from this archive's resources.
                        appInfo.sourceDir = path;
                        appInfo.publicSourceDir = path;
                        pkgName = appInfo.loadLabel(pm).toString();
                    }
                } catch (Throwable e) {
                    LogUtil.logNotice("ApplicationUtils", "ApplicationUtils label exception :" + e.toString());
                    // On any throw, the caller gets back exactly the name it passed in.
                    pkgName = tempPkgName;
                }
            }
            long endTime = System.currentTimeMillis();
            LogUtil.logNotice("ApplicationUtils", "ApplicationUtils label : " + pkgName + ", time   : "
                    + (endTime - startTime) + " , path : " + path);
        } else {
            LogUtil.logNotice("ApplicationUtils", "ApplicationUtils odd path :" + path + ", pkgName : " + pkgName);
        }
        return pkgName;
    }
}
