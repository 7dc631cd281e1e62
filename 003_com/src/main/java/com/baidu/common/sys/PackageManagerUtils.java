/*
 * Static helpers that query the Android package manager for installed apps, their labels,
 * requested permissions and storage size, plus a running-process check and an uninstall request.
 * getAllPackages loads the installed list with permissions once into a static cache.
 * getUserPackages, getPackageInfoFromPackage and getPkgPermissions all read that cache, so
 * packages installed later are not seen. getPkgAppFromPermission fills a static package-to-label
 * map that getPkgLable reads and putPackage writes. getPkgInfoSize calls a hidden size method by
 * reflection and blocks on a one-slot queue until PackageSizeObserver reports the total.
 */
package com.baidu.common.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.common.log.BDLog;
import com.baidu.common.permission.PermissionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public final class PackageManagerUtils {

    /**
     * Package name to display label, written by getPkgAppFromPermission and putPackage and read by
     * getPkgLable.
     */
    private static Map<String, String> packageLabels = new HashMap<>();
    /**
     * Set on the first getAllPackages call and never cleared or refreshed afterwards.
     */
    private static List<PackageInfo> cachedPackages = null;

    private PackageManagerUtils() {
    }

    /**
     * Keeps the entries whose FLAG_SYSTEM bit is clear, in input order, in a new list so the
     * cached list itself is left as it is.
     */
    private static List<PackageInfo> excludeSystemPackages(List<PackageInfo> list) {

        List<PackageInfo> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PackageInfo info = list.get(i);
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                result.add(info);
            }
        }
        return result;
    }

    public static List<PackageInfo> getAllPackages(Context context) {

        // The class lock makes concurrent first calls query the package manager only once; the
        // first caller's context is the one used.
        synchronized (PackageManagerUtils.class) {
            if (cachedPackages == null) {

                cachedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
            }
        }
        // Returns the shared cached list itself, so a caller that modifies it changes what every
        // later call sees.
        return cachedPackages;
    }

    /**
     * Returns "" rather than null when the package is not installed; the lookup failure is only
     * logged.
     */
    public static String getAppName(Context context, String packageName) {
        String name = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            name = ai.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            BDLog.w("PackageManagerUtils", e.toString());
        }
        return name;
    }

    /**
     * Unlike getAllPackages, this queries afresh on every call, without permissions (flag 0). The
     * two flag tests are exclusive, so each package is added at most once, and with isContainSys
     * the result is the full installed list.
     */
    public static List<PackageInfo> getInstalledPackageInfo(Context context, boolean isContainSys) {

        List<PackageInfo> packageInfoList = new LinkedList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packageInfoList.add(info);
            }
            if (isContainSys && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                packageInfoList.add(info);
            }
        }
        return packageInfoList;
    }

    public static PackageInfo getPackageInfoFromPackage(Context context, String packageName) {

        // A null or empty name returns null before the cache is loaded.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        List<PackageInfo> list = getAllPackages(context);

        // Linear scan of the cached list; the first match is returned, null if none matches.
        for (PackageInfo info : list) {
            if (info.packageName.equals(packageName)) return info;
        }
        return null;
    }

    /**
     * Filters the cached non-system packages with PermissionUtils.hasPermission. As a side effect
     * it records the label of every scanned package, matched or not, so getPkgLable works after a
     * call.
     */
    public static List<PackageInfo> getPkgAppFromPermission(Context context, String permission) {

        List<PackageInfo> list = getUserPackages(context);
        List<PackageInfo> result = new ArrayList<>();
        for (int i = 0;i < list.size();i++) {
            PackageInfo pi = list.get(i);
            // 权限校验
            if (PermissionUtils.hasPermission(context, pi.packageName, pi, permission)) {
                result.add(pi);
            }

            // An entry already present, including one set by putPackage, is not overwritten.
            if (!packageLabels.containsKey(pi.packageName)) {//将包名对应的显示名存起来
                PackageManager pm = context.getPackageManager();
                CharSequence sequence = pi.applicationInfo.loadLabel(pm);
                packageLabels.put(pi.packageName, sequence.toString());
            }
        }
        return result;
    }

    /**
     * Returns code, data and cache bytes as reported by the system, or 0 on API 26 and above,
     * where no method is looked up. The caller is blocked with no timeout until the observer
     * reports.
     */
    public static long getPkgInfoSize(Context context, String pkgName)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InterruptedException {

        // Capacity one: the observer's put fills the single slot and take below waits for it.
        final ArrayBlockingQueue queue = new ArrayBlockingQueue(1);
        // A one-element array lets the observer write a value that this method reads after take
        // returns.
        final long[] sizeResult = new long[] {0};
        Method method = null;

        // Below API 24 getPackageSizeInfo is used, and on API 24–25 getPackageSizeInfoAsUser. The
        // user id passed is the uid divided by 100000, e.g. uid 1010123 gives user 10.
        if (Build.VERSION.SDK_INT < 24) {
            method = context.getPackageManager().getClass().getMethod(
                    "getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
        } else if (Build.VERSION.SDK_INT < 26) {
            method = context.getPackageManager().getClass().getMethod(
                    "getPackageSizeInfoAsUser", String.class, int.class, IPackageStatsObserver.class);
        } else {
            return 0;
        }

        // 同步等待回调写入结果
        method.invoke(context.getPackageManager(), pkgName, android.os.Process.myUid() / 100000,
                        new PackageSizeObserver(sizeResult, queue));
        // Returns only after onGetStatsCompleted puts its token; the queue hand-off makes the size
        // written before put visible here.
        queue.take();
        return sizeResult[0];
    }

    /**
     * Null for a package never labelled by getPkgAppFromPermission or putPackage.
     */
    public static String getPkgLable(String pkgName) {
        return packageLabels.get(pkgName);
    }

    /**
     * Joins the short names of the requested permissions with '+', e.g.
     * android.permission.INTERNET and android.permission.CAMERA give "INTERNET+CAMERA"; a package
     * missing from the cache gives "".
     */
    public static String getPkgPermissions(Context context, String pkgName) {

        PackageInfo pi = getPackageInfoFromPackage(context, pkgName);
        String[] permissions = pi != null && pi.requestedPermissions != null ? pi.requestedPermissions : new String[0];

        StringBuilder sb = new StringBuilder();
        for (String p : permissions) {
            // 直接获取 permission 最后的 . 后的字符串
            sb.append(p.substring(p.lastIndexOf('.') + 1) + "+");
        }
        // Drops the trailing '+'. An empty or absent (null) permission array yields "".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Returns a fresh filtered list each call, built over the shared cache.
     */
    public static List<PackageInfo> getUserPackages(Context context) {
        return excludeSystemPackages(getAllPackages(context));
    }

    /**
     * True when a running process is named after this app's package or its configured process
     * name. A null activity manager or process list gives false.
     */
    public static boolean isMainProcessRunning(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        final List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList == null) {
            return false;
        }
        for (int i = 0; i < procList.size(); i++) {
            if (procList.get(i).processName.equals(context.getPackageName())) {
                return true;
            }

            // Covers an app whose main process name differs from its package name.
            final ApplicationInfo info = context.getApplicationInfo();
            if (info != null &&
                    procList.get(i).processName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites any label already stored for packageName, including one loaded by
     * getPkgAppFromPermission.
     */
    public static void putPackage(String packageName, String appName) {
        packageLabels.put(packageName, appName);
    }

    /**
     * Starts the system uninstall screen through ACTION_DELETE with a package: URI and neither
     * waits for nor reports the outcome; any exception from starting it is logged and swallowed.
     */
    public static void uninstallApk(Context context, String pkgName) {

        try {
            Uri uri = Uri.parse("package:" + pkgName);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            BDLog.w("PackageManagerUtils", e.toString());
            BDLog.w("TAG", "it seems that rom had modified the source of android framework");
        }
    }
}
