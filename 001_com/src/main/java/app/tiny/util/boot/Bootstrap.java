package app.tiny.util.boot;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Keeps the application context for the tiny utilities and tells the name of the current process.
 */
public final class Bootstrap {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static String processName;

    private Bootstrap() {
    }

    /**
     * Keeps the first context given; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (appContext != null || context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /**
     * The name of this process: what the platform reports, else the process of this pid in the
     * activity manager, else the application's declared process name; "" when none is known.
     */
    public static synchronized String getProcessName() {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        String name = null;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                name = Application.getProcessName();
            }
        } catch (Throwable e) {
            name = null;
        }
        Context context = appContext;
        if (TextUtils.isEmpty(name) && context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
                if (processes != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == pid) {
                            name = info.processName;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                name = null;
            }
            if (TextUtils.isEmpty(name) && context.getApplicationInfo() != null) {
                name = context.getApplicationInfo().processName;
            }
        }
        processName = name;
        return name == null ? "" : name;
    }
}
