package com.baidu.tvsafe;

import android.content.Context;

import com.baidu.common.log.BDLog;

/**
 * The SDK's door to the plug-in manager: starting plug-ins by package name and telling whether the
 * plug-in list is ready. Calls before init are refused.
 */
final class PluginBridge {

    private static final String TAG = "PluginLogic";
    private static volatile boolean inited = false;

    private PluginBridge() {
    }

    /**
     * Sets up the plug-in manager: storage, built-in list, and in the querying process the cloud
     * query, downloads and auto-starts. The SDK calls it once per process.
     */
    static synchronized void init(Context context) {
        PluginManager.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        inited = true;
    }

    /**
     * Starts the service entity of plug-in pkgName with param (JSON) as its parameter. False when
     * the plug-in is not installed, the list is still being queried, or init has not run.
     */
    static boolean start(String pkgName, String param) {
        if (!inited) {
            BDLog.w(TAG, "start " + pkgName + " before init");
            return false;
        }
        return PluginManager.startServicePlugin(pkgName, param);
    }

    /**
     * Starts the activity entity of plug-in pkgName.
     */
    static boolean startUi(String pkgName) {
        if (!inited) {
            BDLog.w(TAG, "startUi " + pkgName + " before init");
            return false;
        }
        return PluginManager.startActivityPlugin(pkgName);
    }

    /**
     * True once the plug-in list query has ended (successfully or not).
     */
    static boolean isInitialized() {
        return inited && PluginManager.isInitialized();
    }

    /**
     * Names the host's callback service, which is told when the plug-ins are ready.
     */
    static void setCallback(String pkgName, String clsName) {
        PluginManager.setCallbackInfo(pkgName, clsName);
    }
}
