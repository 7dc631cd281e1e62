/*
 * Stand-in for RePlugin (Qihoo 360's plug-in framework, not served by Maven Central): starting and
 * binding plug-in services. A plug-in's code cannot run here, so the intent goes to the platform
 * as it is when the plug-in is installed.
 */
package com.qihoo360.replugin.component.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.qihoo360.replugin.RePlugin;

/**
 * Service calls for components of installed plug-ins.
 */
public final class PluginServiceClient {

    private static final String TAG = "PluginServiceClient";

    private PluginServiceClient() {
    }

    /**
     * Starts a plug-in service. Null when the plug-in is not installed or the start fails.
     */
    public static ComponentName startService(Context context, Intent intent) {
        if (!installed(intent)) {
            return null;
        }
        try {
            ComponentName started = context.startService(intent);
            return started != null ? started : intent.getComponent();
        } catch (Exception e) {
            Log.e(TAG, "startService failed: " + e);
            return null;
        }
    }

    /**
     * Stops a plug-in service. False when it was not running or the plug-in is not installed.
     */
    public static boolean stopService(Context context, Intent intent) {
        if (!installed(intent)) {
            return false;
        }
        try {
            return context.stopService(intent);
        } catch (Exception e) {
            Log.e(TAG, "stopService failed: " + e);
            return false;
        }
    }

    /**
     * Binds a plug-in service. False when the plug-in is not installed or the bind fails.
     */
    public static boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags) {
        if (!installed(intent)) {
            return false;
        }
        try {
            return context.bindService(intent, connection, flags);
        } catch (Exception e) {
            Log.e(TAG, "bindService failed: " + e);
            return false;
        }
    }

    private static boolean installed(Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null && RePlugin.isPluginInstalled(component.getPackageName());
    }
}
