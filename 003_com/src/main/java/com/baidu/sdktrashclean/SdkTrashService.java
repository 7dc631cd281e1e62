/*
 * Android service that runs trash scans and cleans through the plug-in with id 100059. On its
 * first start in the process it initializes the reporter and the plug-in host, and starts a thread
 * that reports how long the plug-in took to become ready. Each start command decrypts an intent
 * extra with an RSA public key and parses it as JSON; its op field selects scan, deep scan or
 * clean. The atomic flags allow a single scan and a single clean at a time. The result callbacks
 * clear these flags in onEnd.
 */
package com.baidu.sdktrashclean;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.text.TextUtils;

import c.b.libccb.rsa.RSAUtil;

import com.baidu.common.log.BDLog;
import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.tvshield.ac.Callback;
import com.baidu.tvshield.ac.TVH;
import com.baidu.wrapper.TvShiledInitManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SdkTrashService extends Service {
    // Trash type ids requested by a normal scan
    private static final int[] scanTypes = {1, 2, 4, 8, 32, 64, 128, 2048};

    // Trash type ids requested by a deep scan
    private static final int[] deepScanTypes = {1, 2, 4, 8, 32, 64, 128, 2048, 256, 512, 1024, 4096};

    /**
     * Zero means the process has not initialized yet. Once set, it is also the start time from
     * which the init thread measures plug-in readiness.
     */
    private static volatile long lastStartTime = 0L;
    /**
     * Set by startScan and startClean; cleared by the respective callback's onEnd.
     */
    final static AtomicBoolean scanning = new AtomicBoolean(false);
    final static AtomicBoolean cleaning = new AtomicBoolean(false);
    /**
     * Kept for the service's lifetime and reused on every run; each callback resets its counter in
     * onBegin.
     */
    private final Callback scanCallback = new ScanResultCallback(this);
    private final Callback cleanCallback = new CleanResultCallback(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (lastStartTime == 0L) {
            BDLog.i("SdkTrashService", "首次启动，初始化");
            // The reporter first: the plug-in host's init already reports.
            Reporter.getInstance().init(getApplication(), false, new OTAReportLib());
            TvShiledInitManager.initTvFh(this);
            // Set before startInitReporter, so the reported time counts from this point.
            lastStartTime = System.currentTimeMillis();

            startInitReporter();
        }
        byte[] encryptData = intent.getByteArrayExtra("com.baidu.roosdk.extra.param");
        try {
            // Bad input such as a missing extra, failed decryption or malformed JSON lands in the
            // catch below and is only printed. The command is then dropped.
            byte[] decryptByte = RSAUtil.decryptByPublicKey(encryptData, RSAUtil.getPublicKey());
            if (decryptByte != null) {
                String data = new String(decryptByte);
                if(!TextUtils.isEmpty(data)){
                    BDLog.i("SdkTrashService", data);
                    final JSONObject json = new JSONObject(data);
                    final String op = json.optString("op");
                    // optString returns an empty string for a missing op, which, like any unknown
                    // op, matches no case and does nothing.
                    switch (op){
                        case "scan":
                            startScan(false);
                            break;
                        case "deepscan":
                            startScan(true);
                            break;
                        case "clean":
                            startClean();
                            break;
                    }
                }
            } else {
                BDLog.w("SdkTrashService", "null decrypt data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver a command.
        return START_NOT_STICKY;
    }

    private void startScan(boolean deep) {
        BDLog.i("SdkTrashService", "calling scan");
        if (isPluginReady()) {
            // Only the caller that flips the flag from false to true starts a scan; any other call
            // just logs while the scan runs.
            if (scanning.compareAndSet(false, true)) {
                final int[] predefinedClasses = deep ? deepScanTypes : scanTypes;
                // Calls the plug-in method startTrashScan by name, with parameter types String,
                // int[] and Callback. It passes the chosen type list and the shared scan callback.
                TVH.tvinvokeSync(100059, "startTrashScan",
                    new Class[]{String.class, int[].class, Callback.class},
                    "scanTrash", predefinedClasses, scanCallback);
            } else {
                BDLog.i("SdkTrashService", "正在扫描垃圾，请稍候");
            }
        } else {
            BDLog.i("SdkTrashService", "插件未准备好，请稍后再试");
        }
        BDLog.i("SdkTrashService", "scan return");
    }

    private void startClean() {
        BDLog.i("SdkTrashService", "calling clean");
        if (isPluginReady()) {
            if (cleaning.compareAndSet(false, true)) {
                // Same pattern as the scan: the plug-in method cleanTrash is called by name with
                // the shared clean callback.
                TVH.tvinvokeSync(100059, "cleanTrash", new Class[]{String.class, Callback.class},
                    "cleanTrash", cleanCallback);
            } else {
                BDLog.i("SdkTrashService", "正在清理垃圾，请稍候");
            }
        } else {
            BDLog.i("SdkTrashService", "插件未准备好，请稍后再试");
        }
        BDLog.i("SdkTrashService", "clean return");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Polls once a second. It reports the elapsed time when the plug-in is ready, or a timeout
     * once more than 60 seconds have passed since lastStartTime. An interrupt is printed and
     * polling continues.
     */
    private static void startInitReporter() {
        new Thread(() -> {
            while (true) {
                long d = System.currentTimeMillis() - lastStartTime;
                if (isPluginReady()) {
                    BDLog.i("SdkTrashService", "垃圾清理插件加载成功，耗时" + d + "ms");
                    Reporter.getInstance().reportTrashPluginInitTime(d);
                    break;
                } else if (d > 60 * 1000L) {
                    BDLog.w("SdkTrashService", "垃圾清理插件加载超时");
                    Reporter.getInstance().reportTrashPluginInitTimeout();
                    break;
                } else {
                    BDLog.i("SdkTrashService", "正在加载垃圾清理插件");
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }, "SDKTrashInitReport").start();
    }

    /**
     * Counts how many times the size can be shifted right by 10 bits before dropping below 1024.
     * For example, 5,000,000 gives 4882 and then 4, so div is 2 and formatBytes shows 4.8MB.
     */
    static String formatSize(long size) {
        final int KB = 1024;
        int div = 0;
        long rem = size;
        while (rem >= KB) {
            rem >>= 10;
            div++;
        }
        return formatBytes(size, div);
    }

    static long getAvailableStorage() {
        File f = Environment.getDataDirectory();
        StatFs stat = new StatFs(f.getAbsolutePath());
        if (Build.VERSION.SDK_INT >= 18) {
            // From API 18 the long getters are used; below that, casting to long before
            // multiplying keeps the product from overflowing int.
            return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            //noinspection deprecation
            return (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
    }

    /**
     * A div above 1 selects MB and divides twice; anything else selects KB and divides once.
     * Larger sizes therefore stay in MB, and 500 bytes shows as 0.5KB. One decimal is kept, then
     * trailing zeros and a bare point are removed, so 3.0 becomes 3 while 10 keeps its zero
     * because it has no point.
     */
    private static String formatBytes(long bytes, int div) {
        BDLog.i("SdkTrashService", "" + bytes);
        final String[] units = {"B", "KB", "MB"};
        final String unit;
        int rem = 1;
        if (div > rem) {
            rem++;
            unit = units[2];
        } else {
            unit = units[1];
        }
        float size = bytes;
        while (rem-- > 0) {
            size /= 1024;
        }
        String formatted = String.format("%.1f", size);
        while (formatted.contains(".") && (formatted.endsWith(".") || formatted.endsWith("0"))) {
            formatted = formatted.substring(0, formatted.length() - 1);
        }
        return formatted + unit;
    }

    private static boolean isPluginReady() {
        // Asks the plug-in host whether plug-in 100059 initialized successfully.
        return TVH.isInitSuc(100059);
    }

    /**
     * Parsed from one scan-item JSON object. Missing numbers read as 0 and missing strings as
     * empty, except appName, which has a fixed default. Within these files only size and trashType
     * are read.
     */
    static final class TrashItem {
        long size;
        int trashType;
        private String appName;
        private String packageName;
        private String filePath;
        private String description;

        TrashItem(JSONObject json) {
            trashType = json.optInt("trashtype");
            packageName = json.optString("packagename");
            appName = json.optString("appname", "其他");
            filePath = json.optString("filepath");
            description = json.optString("desc");
            size = json.optLong("size");
        }
    }
}
