/*
 * Finds the current process name by matching myPid() against ActivityManager's running-process
 * list. It returns an empty string when the service or the list is null, or when no entry matches
 * with a non-null name.
 */
package com.baidu.reportlib.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ProcessUtils {

    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return "";
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs == null) return "";
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo i : procs) {
            if (i.pid == pid && i.processName != null) {
                return i.processName;
            }
        }
        return "";
    }
}
