/*
 * Identifies the current process and classifies it by name. getCurrentProcessName resolves and
 * caches the name, from the platform on API 28 and up or else from /proc/self/cmdline. init must
 * run with a non-null Context before the is*Process getters and getCurrentProcessId report
 * anything but their defaults of false and 0. isProcessRunning works on its own, matching running
 * processes named after the package plus a suffix.
 */
package com.baidu.common.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;

import java.io.FileInputStream;
import java.util.List;

public final class ProcessUtil {
  private static boolean daemonProcess = false;
  private static boolean remoteProcess = false;
  private static boolean uiProcess = false;
  private static boolean netProcess = false;
  private static boolean otaSdkProcess = false;
  private static int processId;
  private static String packageName;
  private static String processName;
  /**
   * Volatile so other threads see the flag once it is set. After that, later init calls return at
   * once, even with a different Context.
   */
  private static volatile boolean initialized = false;

  private ProcessUtil() {
  }

  public static int getCurrentProcessId() {
    return processId;
  }

  public static String getCurrentProcessName() {
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }
    // The platform names the process from API 28 on; /proc/self/cmdline, below, names the host
    // program where the app does not run in its own zygote process.
    if (android.os.Build.VERSION.SDK_INT >= 28 && !TextUtils.isEmpty(android.app.Application.getProcessName())) {
      processName = android.app.Application.getProcessName();
      return processName;
    }

    FileInputStream inputStream = null;

    try {
      inputStream = new FileInputStream("/proc/self/cmdline");
      final int defaultBuffer = 256;
      final byte[] buffer = new byte[defaultBuffer];
      int count = 0;

      int byteRead;

      // cmdline holds NUL-separated arguments, so stopping at the first zero byte keeps only the
      // process name. The length check caps the name at 256 bytes, and read returns -1 at end of
      // file, which also ends the loop.
      while ((byteRead = inputStream.read()) > 0 && count < buffer.length) {
        buffer[count] = (byte) byteRead;
        count++;
      }

      // An empty result is not cached, so the next call reads the file again.
      if (count <= 0) {
        return "";
      }

      processName = new String(buffer, 0, count, "UTF-8");
      return processName;
    } catch (Exception exp) {
      BDLog.e("ProcessUtil", exp.toString());
      return "";
    } finally {
      QuietlyClose.close(inputStream);
    }
  }

  public static void init(Context context) {
    if (context == null) {
      return;
    }

    if (initialized) {
      return;
    }

    initialized = true;

    processName = getCurrentProcessName();
    processId = android.os.Process.myPid();
    packageName = context.getApplicationInfo().packageName;

    // The main process carries the package name, or appInfo.processName when the manifest sets
    // one. Either match marks the UI process.
    uiProcess = processName.equals(packageName);

    ApplicationInfo appInfo = context.getApplicationInfo();
    if (appInfo != null && processName.equals(appInfo.processName)) {
      uiProcess = true;
    }
    // Suffix tests use contains, so e.g. package pkg with process pkg:remote sets only
    // remoteProcess and leaves uiProcess false.
    remoteProcess = processName.contains(":remote");
    daemonProcess = processName.contains(":daemon");
    netProcess = processName.contains(":net");
    otaSdkProcess = processName.contains(":otasdk");
  }

  public static boolean isDeamonProcess() {
    return daemonProcess;
  }

  public static boolean isNetProcess() {
    return netProcess;
  }

  public static boolean isOtaSDkProcess() {
    return otaSdkProcess;
  }

  public static boolean isProcessRunning(final Context context, final String aProcessName) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (null == activityManager) {
      return false;
    }

    final List<ActivityManager.RunningAppProcessInfo> processInfos =
        activityManager.getRunningAppProcesses();
    if (null == processInfos) {
      return false;
    }

    final int count = processInfos.size();
    for (int index = 0; index < count; ++index) {
      ActivityManager.RunningAppProcessInfo processInfo = processInfos.get(index);
      // Matches the full name package:suffix exactly, e.g. aProcessName remote matches only
      // pkg:remote for package pkg. A null activity service or process list gives false.
      if (processInfo.processName.equals(context.getPackageName() + ":" + aProcessName)) {
        return true;
      }
    }

    return false;
  }

  public static boolean isRemoteProcess() {
    return remoteProcess;
  }

  public static boolean isUIProcess() {
    return uiProcess;
  }
}
