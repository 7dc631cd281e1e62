/*
 * Answers two device questions, whether this app is a system app and whether SELinux is enforcing,
 * and caches each answer in static fields after its first check.
 */
package com.baidu.common.sys;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.common.log.BDLog;

import java.io.IOException;

/**
 * 设备信息工具类
 */
public final class DeviceInfoUtil {
    
    private static boolean systemApp;// 判断是否是系统应用
    private static boolean systemAppChecked;
    private static boolean teEnabled;// SELinux 是否处于 Enforcing 模式
    private static boolean teChecked;
    
    private DeviceInfoUtil() {
    }
    
    /**
     * 判断是否是系统应用
     *
     * @param context 上下文
     * @return true 表示是系统应用，false 表示不是系统应用
     */
    public static boolean isSystemApp(Context context) {
        if (systemAppChecked) {
            return systemApp;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            // The system flag is tried first. An app without it still counts when its uid equals
            // 1000, and the same uid test is the fallback when the package lookup throws.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                systemApp = true;
            }
            if (!systemApp) {
                systemApp = context.getApplicationInfo().uid == 1000;
            }
        } catch (Throwable e) {
            systemApp = context.getApplicationInfo().uid == 1000;
        } finally {
            // The flag is set in finally, so the answer, even a fallback one, is never recomputed.
            systemAppChecked = true;
        }
        return systemApp;
    }
    
    /**
     * 判断 SELinux 是否处于 Enforcing 模式（KitKat或更高版本）
     *
     * @return true 开启，false 没有开启
     */
    public static boolean isTeOpen() {
        // Below KitKat the answer is false, with no command run and nothing cached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (teChecked) {
                return teEnabled;
            }
            try {
                String res = ShellUtil.executeCmd("getenforce");
                // Only output that begins with "Enforcing" counts; any other text gives false. An
                // IOException is also cached as false.
                teEnabled = res.startsWith("Enforcing");
            } catch (IOException e) {
                BDLog.w("DeviceInfoUtil", e.toString());
                teEnabled = false;
            } finally {
                teChecked = true;
            }
            return teEnabled;
        }
        return false;
    }
    
}
