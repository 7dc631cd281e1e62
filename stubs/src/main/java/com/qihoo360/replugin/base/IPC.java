/*
 * Stand-in for RePlugin (Qihoo 360's plug-in framework, not served by Maven Central): process
 * facts of the host, plus the channel setter that the maker's build of RePlugin adds.
 */
package com.qihoo360.replugin.base;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Package and process names of the host. Filled by RePlugin.App.attachBaseContext.
 */
public final class IPC {

    private static Context sContext;
    private static String sPackageName = "";
    private static String sProcessName;
    private static String sChannel = "";

    private IPC() {
    }

    /**
     * Called by RePlugin.App.attachBaseContext.
     */
    public static void init(Context context) {
        sContext = context;
        sPackageName = context.getPackageName();
        sProcessName = null;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    /**
     * The name of this process: the package name for the main (UI) process, the package name and
     * ":suffix" for the others.
     */
    public static String getCurrentProcessName() {
        if (sProcessName == null) {
            String name = null;
            if (Build.VERSION.SDK_INT >= 33) {
                name = android.os.Process.myProcessName();
            }
            if (TextUtils.isEmpty(name) && Build.VERSION.SDK_INT >= 28) {
                name = Application.getProcessName();
            }
            if (TextUtils.isEmpty(name)) {
                name = readCmdline();
            }
            // Off Android the command line names the JVM, not one of the app's processes.
            if (name != null && !name.startsWith(sPackageName)) {
                name = null;
            }
            if (TextUtils.isEmpty(name) && sContext != null) {
                name = sContext.getApplicationInfo() != null ? sContext.getApplicationInfo().processName : null;
            }
            sProcessName = TextUtils.isEmpty(name) ? sPackageName : name;
        }
        return sProcessName;
    }

    /**
     * True in the host's main process, whose name is the package name.
     */
    public static boolean isUIProcess() {
        return getCurrentProcessName().equals(sPackageName);
    }

    /**
     * True in one of RePlugin's plug-in processes (":p0", ":p1", ...).
     */
    public static boolean isPluginProcess() {
        return getCurrentProcessName().startsWith(sPackageName + ":p");
    }

    /**
     * The distribution channel that the host reports with plug-in requests.
     */
    public static void setChannel(String channel) {
        sChannel = channel == null ? "" : channel;
    }

    public static String getChannel() {
        return sChannel;
    }

    private static String readCmdline() {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int n = in.read(buffer);
            int end = 0;
            while (end < n && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }
}
