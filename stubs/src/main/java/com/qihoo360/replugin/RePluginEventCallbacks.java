/*
 * Stand-in for RePlugin (Qihoo 360's plug-in framework, not served by Maven Central): the host's
 * event callbacks.
 */
package com.qihoo360.replugin;

import android.content.Context;

/**
 * Events that the framework reports to the host. The default implementation does nothing.
 */
public class RePluginEventCallbacks {

    /**
     * Why an install failed.
     */
    public enum InstallResult {
        SUCCEED,
        READ_PKG_INFO_FAIL,
        COPY_APK_FAIL
    }

    protected final Context mContext;

    public RePluginEventCallbacks(Context context) {
        mContext = context;
    }

    /**
     * Called when the archive at path could not be installed.
     */
    public void onInstallPluginFailed(String path, InstallResult result) {
    }
}
