/*
 * Checks whether the current process and uid hold every listed permission, returning false as soon
 * as one is denied or the check throws.
 */
package com.baidu.tvshield.engine.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        try {
            // A null or empty array has nothing to deny, so the method returns true.
            if (permissions != null) {
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    String permission = permissions[i];
                    if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                        return false;
                    }
                }
            }
        } catch (Throwable t) {
            return false;
        }
        return true;
    }
}
