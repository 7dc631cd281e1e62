/*
 * Checks and requests the permission to draw over other apps through a single enum instance.
 * Settings.canDrawOverlays and ACTION_MANAGE_OVERLAY_PERMISSION are reached by reflection, and
 * below API 23 the check passes and the request does nothing. permissionAlertApply ties the two
 * together, opening the settings screen only when the check fails.
 */
package com.baidu.common.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.baidu.common.log.BDLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public enum SystemAlertPermission {
  INSTANCE;

  private static final String TAG = SystemAlertPermission.class.getSimpleName();

  private boolean commonROMPermissionCheck(final Context context) {
    // Starts true, so a failed reflective lookup or call is reported as permission held.
    Boolean result = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
        result = (Boolean) canDrawOverlays.invoke(null, context);
      } catch (Exception e) {
        BDLog.w(TAG, e.toString());
      }
    }
    return result;
  }

  private void commonROMPermissionApply(final Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        String manageOverlayPermissionName = field.get(null).toString();
        Intent intent = new Intent(manageOverlayPermissionName);
        // Needed because the context may be an Application or Service rather than an Activity, and
        // those cannot start an activity without a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The package: URI opens the overlay setting for this app rather than the list of all
        // apps.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
      } catch (Exception e) {
        BDLog.w(TAG, e.toString());
      }
    }
  }

  public void applyPermission(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }

    commonROMPermissionApply(context);
  }

  public boolean checkPermission(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    return commonROMPermissionCheck(context);
  }

  public void permissionAlertApply(final Context context) {
    boolean hasPermission = INSTANCE.checkPermission(context);
    if (!hasPermission) {
      INSTANCE.applyPermission(context);
    }
  }
}
