/*
 * Checks and requests the Android overlay (draw over other apps) permission through a singleton.
 * permissionAlertApply checks first and requests only when the check fails. Below Android 6.0 the
 * check reports granted and the request does nothing. Both the check and the request reach
 * Settings through reflection, and any reflection failure is printed and swallowed.
 */
package com.baidu.rootv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Common ROM permission application for Float Window
 */

public enum SystemAlertPermission {

    INSTANCE;
    private final static String TAG = SystemAlertPermission.class.getSimpleName();

    /**
     * 申请权限
     * @param context
     */
    public void applyPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        commonROMPermissionApply(context);
    }

    /**
     * 检查权限
     *
     * @return the boolean
     */
    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return commonROMPermissionCheck(context);
    }

    /**
     * 权限申请
     */
    public void permissionAlertApply(Context context) {
        if (checkPermission(context)) {
            return;
        }
        applyPermission(context);
    }

    /**
     * 通用的6.0+获取权限方法
     */
    private void commonROMPermissionApply(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Reads the action string by reflection and opens that settings screen for this
                // package; the screen opens asynchronously, so whether the user grants the
                // permission is not known when this returns.
                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                Intent intent = new Intent(field.get(null).toString());
                // NEW_TASK lets startActivity work when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通用的6.0+检查权限方法
     */
    private boolean commonROMPermissionCheck(Context context) {
        // Stays true if reflection fails, so an error reads as permission granted.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                //不需要获取对象
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
