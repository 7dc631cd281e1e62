package com.baidu.tvshield.trash.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.tvshield.trash.debug.DebugConfig;
import com.baidu.tvshield.trash.debug.Logger;

/**
 * Starts the engine's services, logging (not passing on) a refused start.
 */
public final class ServiceStarter {
    private static final boolean debugEnabled = DebugConfig.enabled;

    private ServiceStarter() {
    }

    /**
     * Starts the service that intent names; returns its component, or null when the start was
     * refused (e.g. a background start the system does not allow).
     */
    public static ComponentName startService(Context context, Intent intent) {
        try {
            return context.startService(intent);
        } catch (RuntimeException e) {
            if (debugEnabled) {
                Logger.error("ServiceStarter", "startService failed: " + intent, e);
            }
            return null;
        }
    }
}
