/*
 * Drives trash scanning and cleaning in plugin 100059 through TVH, and holds the state that the
 * scan adapter fills in. doTrashScan queues a TrashScanStarter on a single-thread executor with a
 * new TrashScanCallbackAdapter. That adapter resets and accumulates the per-category size fields
 * and trashItems. doTrashClean runs the clean and then records the clean time in the default
 * preferences. stopScan either asks the plugin to stop a running scan or, when the plugin is not
 * initialised, only sets isCancelScan.
 */
package com.baidu.clean;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.ned.TrashCleanCallback;
import com.baidu.ned.TrashScanCallback;
import com.baidu.tvshield.ac.Callback;
import com.baidu.tvshield.ac.TVH;
import com.baidu.wrapper.TvShiledInitManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrashCleanWrapper {
    protected static final String TAG = "ShiledWrapper";
    SharedPreferences preferences;
    String lastCleanTimeKey = "lastcleantime";

    String from = "";

    /**
     * Per-category byte totals, zeroed in TrashScanCallbackAdapter.onBegin and added to in its
     * onProgress1.
     */
    volatile long sysTrashSize = 0;
    volatile long cacheSize = 0;
    volatile long apkTrashSize = 0;
    volatile long appTrashSize = 0;
    volatile long uninstallTrashSize = 0;
    volatile long totalResultSize = 0;
    volatile boolean isCancelScan = false;

    List<TrashItem> trashItems = new CopyOnWriteArrayList<>();

    int[] trashTypes = new int[]{
            TrashType.LOG_FILE,
            TrashType.TEMP_FILE,
            TrashType.EMPTY_FOLDER,
            TrashType.APK_FILE,
            TrashType.THUMBNAIL,
            TrashType.UNINSTALLED_APP,
            TrashType.APP_TRASH_FILE,
            TrashType.APP_CACHE
    };

    volatile long cleanedSize = 0;
    long scanStartTime = 0;
    long unusedCount = 0;

    /**
     * With a single thread, queued scans start one after another and never run in parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public void doTrashClean(TrashCleanCallback callback) {
        cleanedSize = 0;
        TrashCleanCallbackAdapter callbackAdapter = new TrashCleanCallbackAdapter(
                this, callback);
        BDLog.i(TAG, "tvinvokeSync cleanTrash");
        // The clean time below is written only after this call returns.
        TVH.tvinvokeSync(
                100059,
                "cleanTrash",
                new Class[]{
                        String.class,
                        Callback.class
                },
                "cleanTrash",
                callbackAdapter
        );
        if (preferences == null) {
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(AppCtxHolder.getContext());
        }
        // TrashScanCallbackAdapter.onEnd reads this key to flag scans that finish within 120
        // seconds of a clean.
        preferences.edit().putLong(lastCleanTimeKey, System.currentTimeMillis())
                .apply();
    }

    public void doTrashScan(TrashScanCallback callback) {
        isCancelScan = false;
        TrashScanCallbackAdapter callbackAdapter = new TrashScanCallbackAdapter(
                this, callback);

        // Returns at once; the scan starts on the executor thread.
        executor.submit(new TrashScanStarter(this, callbackAdapter, callback));
    }

    public void setFrom(String from) {
        this.from = from;
    }

    final long getTotalSize() {
        return apkTrashSize + uninstallTrashSize + appTrashSize + sysTrashSize + cacheSize;
    }

    final long getTrashTotal() {
        long totalSize = getTotalSize();
        // From API 23, app cache is left out of the trash total. For example, 50 MB of cache plus
        // 30 MB of other trash gives 80 MB below API 23 and 30 MB from API 23.
        return Build.VERSION.SDK_INT < 23 ? totalSize : (totalSize - cacheSize);
    }

    final void reportInitTime() {
        // An init time of 0 means none was recorded, so nothing is reported; a non-positive
        // elapsed time is skipped as well.
        if (TvShiledInitManager.getInitTime() == 0) {
            return;
        }
        long initTime = System.currentTimeMillis() - TvShiledInitManager.getInitTime();

        if (initTime > 0) {
            Reporter.getInstance().reportTrashPluginInitTime(initTime);
        }
    }

    void stopScan() {
        if (TVH.isInitSuc(100059)) {
            // scanStartTime is set in TrashScanCallbackAdapter.onBegin and cleared in its onEnd,
            // so 0 means no scan has begun and no stop is sent.
            if (scanStartTime == 0) {
                return;
            }
            BDLog.i(TAG, "Inited 100059 tvinvokeSync stopTrashScan");
            TVH.tvinvokeSync(100059, "stopTrashScan",
                    new Class[]{String.class}, "scanTrash");
            scanStartTime = 0;
        } else {
            // When the plugin is not initialised, only the flag changes; no stop call is made.
            BDLog.w(TAG, "100059 not init, change isCancelScan to true");
            isCancelScan = true;
        }
    }

    final void saveTotalCleanedSize(long cleaned) {
        // Adds to the stored total under totalCleanedSize and writes it back; a missing value
        // counts as 0.
        long totalSaved = SPUtil.get(AppCtxHolder.getContext(), "totalCleanedSize", 0L) + cleaned;
        BDLog.i(TAG, "saveTotalCleanSize " + totalSaved);
        SPUtil.put(AppCtxHolder.getContext(), "totalCleanedSize", totalSaved);
    }
}
