/*
 * Decides whether one plugin may start, based on a Java crash flag kept in its preferences and an
 * optional native crash log file. The constructor sets up preferences and reporting, can clear the
 * fuse state, and can create the log file and start native handling. tryStart calls shouldLaunch,
 * which resets everything when the stored version differs and otherwise fuses on either source. A
 * launch registers the plugin with FuseInitializer, whose crash handler then feeds the Java flag.
 */
package com.baidu.libplfuse;

import android.content.Context;
import android.text.TextUtils;

import app.report.Reporter;
import app.report.ReportApiImpl;
import app.tiny.util.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class FuseUtils {
    /** True when libplfuse loaded; without it only the Java crash fuse works. */
    private static boolean nativeLoaded;

    static {
        // A missing library (UnsatisfiedLinkError) is swallowed like any other load failure.
        try {
            System.loadLibrary("plfuse");
            nativeLoaded = true;
        } catch (Throwable e) {
        }
    }

    public static final String TAG = "FuseUtils";
    private String pkgName;
    private String verName;
    private int verCode;

    private SharedPreferenceUtil prefs;
    private Context context;
    private String logPath = null;

    public FuseUtils(Context context, String pkgName, String verName, int verCode, boolean resetPlugin,
                     boolean initNative) {
        this.prefs = new SharedPreferenceUtil(context, pkgName);
        this.pkgName = pkgName;
        this.verName = verName;
        this.verCode = verCode;
        this.context = context;
        Reporter.getInstance().init(context, false, new ReportApiImpl());
        Logger.info(TAG, "pkg:" + pkgName + ",verName:" + verName + ",verCode:" + verCode + ",重置:" +
                resetPlugin);
        // Clearing also removes the stored version, so the next shouldLaunch sees a mismatch and
        // launches unless the version code is 0.
        if (resetPlugin) {
            resetFuseState();
        }
        if (initNative) {
            createLogFile();
            // logPath stays null when initNative is false, which also turns off the native check
            // in checkNativeCrash.
            if (nativeLoaded) initNative(logPath);
        }
    }

    private String createLogFile() {
        File dir = new File(context.getFilesDir(), "nativecrash");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A name without '/' is used whole: "com.a.b" with verCode 12 gives
        // nativecrash/com.a.b_12.log.
        int start = pkgName.lastIndexOf('/');
        if (start == -1) {
            start += 1;
        }
        String fileName = pkgName.substring(start);
        logPath = dir.getAbsolutePath() + "/" + fileName + "_" + verCode + ".log";
        File logFile = new File(logPath);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
                try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new
                        FileOutputStream(logFile)))) {
                    // A new log starts with a crash count of 0 on its first line.
                    writer.write("0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logPath;
    }

    private boolean checkNativeCrash() {
        String line = null;
        boolean nativeFuse = false;
        if (logPath != null) {
            File logFile = new File(logPath);
            if (logFile.exists()) {
                //第一行为native crash次数,第二行为上报标记
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new
                        FileInputStream(logFile)))) {
                    String sCount = reader.readLine();
                    if (!TextUtils.isEmpty(sCount)) {
                        // A non-numeric first line throws and is caught, leaving the native fuse
                        // off.
                        Integer crashCount = Integer.parseInt(sCount);
                        line = reader.readLine();
                        // Five or more counted native crashes fuse the plugin; the second line, if
                        // any, is the report marker.
                        if (crashCount >= 5) {
                            nativeFuse = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (nativeFuse) {
                    reportNativeCrash(line);
                }
            }
        }
        return nativeFuse;
    }

    private void resetFuseState() {
        prefs.clear();
    }

    public boolean tryStart() {
        if (shouldLaunch(verCode)) {
            Logger.info(TAG, "可以启动插件");
            FuseInitializer.initPlugin(context, pkgName, verName, String.valueOf(verCode), prefs);
            return true;
        } else {
            Logger.warn(TAG, "插件已经被熔断!");
            return false;
        }
    }

    private boolean shouldLaunch(int currentVerCode) {
        Integer lastVerCode = prefs.get(SharedPreferenceUtil.Type.VER_CODE, Integer.valueOf(0));
        Logger.info(TAG, "之前的版本号:" + lastVerCode + ",现在的版本:" + currentVerCode);
        // This is an unboxed comparison. With the default of 0, a first run with a nonzero version
        // resets and launches.
        if (lastVerCode != currentVerCode) {
            Logger.info(TAG, "重置所有状态");
            // A new version clears both the crash count and the fuse flag, giving it a fresh
            // start.
            resetFuseState();
            prefs.put(SharedPreferenceUtil.Type.VER_CODE, currentVerCode);
            return true;
        }

        boolean nativeFuse = checkNativeCrash();
        Boolean javaFuse = prefs.get(SharedPreferenceUtil.Type.CRASH_FUSED, Boolean.valueOf(false));
        Logger.info(TAG, "java crash熔断:" + javaFuse + ",native crash熔断:" + nativeFuse);
        // Either fuse alone blocks the launch.
        return !nativeFuse && !javaFuse.booleanValue();
    }

    private void reportNativeCrash(String reportedFlag) {
        //已写入上报标记,不再重复上报
        if (reportedFlag != null && reportedFlag.trim().length() != 0) {
            return;
        }
        Logger.info(TAG, "3356 需要上报");
        Reporter.getInstance().reportDetail(pkgName + "+" + verName + "+" + "native");
        //追加上报标记
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(logPath, true))) {
            // Appends "\n1" as the second line, so later checks see the marker and report once per
            // log file.
            writer.write("\n1");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only when the library loaded and createLogFile has set the path.
     */
    private native void initNative(String logPath);
}
