/*
 * Answers whether a package holds a permission. Below API 23 it reads the manifest's requested
 * list, and from API 23 on it asks PackageManager. Passing LOCATION_PERMISSION acts as a marker
 * that accepts either coarse or fine location.
 */
package com.baidu.common.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public final class PermissionUtils {

  public static final String LOCATION_PERMISSION = "";
  public static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
  public static final String AUDIO_RECORD_PERMISSION = Manifest.permission.RECORD_AUDIO;

  private static final String TAG = PermissionUtils.class.getSimpleName();

  private PermissionUtils() {
  }

  @SuppressLint("WrongConstant")
  public static boolean hasPermission(final Context context, final String packageName,
      final PackageInfo packageInfo, final String permission) {
    // A null PackageInfo gives false on every API level, even though only the pre-23 branch reads
    // it.
    if (null == packageInfo) {
      return false;
    }

    // Before runtime permissions, requested permissions are granted at install, so listing one in
    // the manifest counts as holding it. E.g. requestedPermissions [CAMERA] with permission CAMERA
    // returns true.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
      final String[] array = packageInfo.requestedPermissions;
      if (null != array) {
        for (String permission1 : array) {
          if (permission.equals(LOCATION_PERMISSION)) {
            if (permission1.equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                || permission1.equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
              return true;
            }
          } else if (permission1.equals(permission)) {
            return true;
          }
        }
      } else {
        Log.d(TAG, "requestedPermissions == null");
      }
      return false;
    } else if (permission.equals(LOCATION_PERMISSION)) {
      // True if either location permission is granted, so an app that holds only coarse location
      // still passes.
      return (context.getPackageManager().checkPermission(
          android.Manifest.permission.ACCESS_COARSE_LOCATION, packageName)
          == PackageManager.PERMISSION_GRANTED || context.getPackageManager()
          .checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, packageName)
          == PackageManager.PERMISSION_GRANTED);
    } else {
      return context.getPackageManager().checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
    }
  }
}
