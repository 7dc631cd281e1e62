/*
 * Returns the first active device admin component whose package matches a given package name, or
 * null when none does.
 */
package com.baidu.security.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.baidu.security.config.SecurityFlags;

import java.util.List;

public class DevicePolicyUtils {

    private static final boolean DEBUG = SecurityFlags.DEBUG;

    /**
     * Matches go by the order of the list the policy manager returns, and a null or empty list
     * returns null at once.
     */
    public static ComponentName findActiveAdmin(Context context, final String packageName) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> adminList = dpm.getActiveAdmins();

        if (adminList == null || adminList.isEmpty()) {
            return null;
        }

        for (ComponentName cn : adminList) {
            if (packageName.equals(cn.getPackageName())) {
                return cn;
            }
        }

        return null;

    }

}
