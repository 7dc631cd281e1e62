/*
 * Stand-in for MarsDaemon's package helper (see DaemonConfigurations).
 */
package com.marswin89.marsdaemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Component state helpers.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /** Returns the named component of this app to the enabled state that its manifest gives. */
    public static void setComponentDefault(Context context, String className) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), className),
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }
}
