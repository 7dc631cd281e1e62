/*
 * Adapts the plugin's trash-scan Callback events to a remote TrashScanCallback while accumulating
 * results in the shared TrashCleanWrapper. onBegin zeroes the category totals, the item list and
 * the start time. Each onProgress1 parses one JSON item, adds its size to one category and
 * forwards the path and running totals. onProgress2 forwards a progress value. onEnd sends two
 * reports and the final trash total. Every remote call is guarded by a null check, and any
 * RemoteException is only printed, so a dead client never stops accumulation.
 */
package com.baidu.clean;

import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.formatter.TimeFormatter;
import com.baidu.common.log.BDLog;
import com.baidu.ned.TrashScanCallback;
import com.baidu.report.ReportHelp;
import com.baidu.tvshield.ac.Callback;
import com.baidu.common.formatter.BytesFormatter;

import org.json.JSONObject;

class TrashScanCallbackAdapter extends Callback {
    final TrashCleanWrapper wrapper;
    final TrashScanCallback callback;

    TrashScanCallbackAdapter(TrashCleanWrapper wrapper, TrashScanCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
    }

    public Object onBegin(Object[] args) {
        BDLog.i("ShiledWrapper", "doTrashScan onBegin");
        this.wrapper.cacheSize = 0L;
        this.wrapper.apkTrashSize = 0L;
        this.wrapper.uninstallTrashSize = 0L;
        this.wrapper.appTrashSize = 0L;
        this.wrapper.sysTrashSize = 0L;
        this.wrapper.totalResultSize = 0L;
        this.wrapper.trashItems.clear();
        // onEnd computes the duration from this value, and TrashCleanWrapper.stopScan treats a
        // nonzero value as a scan in progress.
        this.wrapper.scanStartTime = System.currentTimeMillis();
        if (this.callback == null) {
            BDLog.e("ShiledWrapper", "doTrashScan onBegin Callback is null");
        } else {
            try {
                this.callback.onTrashScanStart();
            } catch (RemoteException e) {
                BDLog.i("ShiledWrapper", "doTrashScan onBegin RemoteException");
                e.printStackTrace();
            }
        }

        return super.onBegin(args);
    }

    public Object onEnd(Object[] args) {
        BDLog.i(
                "ShiledWrapper",
                "startTrashScan onEnd total size: " + BytesFormatter.formatByteSize(this.wrapper.getTotalSize()) + " sysTrash: " + BytesFormatter.formatByteSize(this.wrapper.sysTrashSize) + " apkTrashSize: " + BytesFormatter
                        .formatByteSize(this.wrapper.apkTrashSize) + " appTrashSize: " + BytesFormatter
                        .formatByteSize(this.wrapper.appTrashSize) + " uninstallTrashSize: " + BytesFormatter
                        .formatByteSize(this.wrapper.uninstallTrashSize) + " cacheSize: " + BytesFormatter
                        .formatByteSize(this.wrapper.cacheSize)
        );

        // Created lazily here as well as in doTrashClean, whichever runs first.
        if (this.wrapper.preferences == null) {
            this.wrapper.preferences = PreferenceManager
                    .getDefaultSharedPreferences(AppCtxHolder.getContext());
        }
        // 距离上次清理是否在120秒以内
        long lastTime = this.wrapper.preferences
                .getLong(this.wrapper.lastCleanTimeKey, 0L);
        // True only when a clean time is stored and is under 120 seconds old. For example, a clean
        // 90 seconds ago gives true, and a stored 0 gives false.
        boolean cleanedRecently = lastTime != 0L
                && System.currentTimeMillis() - lastTime < 120000L;

        // The two reports split the cache column. This one gets the formatted cache size only from
        // API 23, and reportResultTrashScan gets it only below API 23; each uses a fixed label
        // otherwise.
        ReportHelp.INSTANCE.reportEndTrashScan(
                TimeFormatter.formatTime((System.currentTimeMillis() - this.wrapper.scanStartTime) / 1000L),
                this.wrapper.from,
                BytesFormatter.formatByteSize(this.wrapper.getTotalSize()),
                Build.VERSION.SDK_INT >= 23 ? BytesFormatter.formatByteSize(this.wrapper.cacheSize) : "版本6.0以下",
                cleanedRecently
        );

        // Cleared before the final callback, so a later stopScan sends no stop for this finished
        // scan.
        this.wrapper.scanStartTime = 0;
        ReportHelp.INSTANCE.reportResultTrashScan(
                BytesFormatter.formatByteSize(this.wrapper.sysTrashSize),
                Build.VERSION.SDK_INT >= 23 ? "版本6.0以上" : BytesFormatter
                        .formatByteSize(this.wrapper.cacheSize),
                BytesFormatter.formatByteSize(this.wrapper.apkTrashSize),
                BytesFormatter.formatByteSize(this.wrapper.appTrashSize),
                BytesFormatter.formatByteSize(this.wrapper.uninstallTrashSize),
                this.wrapper.from
        );
        // The size sent to the client leaves out cache from API 23, matching the zero cache value
        // sent during progress.
        this.wrapper.totalResultSize = this.wrapper.getTrashTotal();
        if (this.callback == null) {
            BDLog.e("ShiledWrapper", "doTrashScan onEnd Callback is null");
        } else {
            BDLog.i("ShiledWrapper", "scan onFinish " + this.wrapper.totalResultSize);
            try {
                this.callback.onTrashScanEnd(this.wrapper.totalResultSize);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

        return super.onEnd(args);
    }

    public Object onProgress1(Object[] args) {
        // args[0] must be a JSONObject; see TrashItem for the defaults used when keys are missing.
        TrashItem item = new TrashItem((JSONObject) args[0]);
        BDLog.i("ShiledWrapper", "trash type: " + String.valueOf(item.trashType) + " size: " + String
                .valueOf(item.size) + " filepath: " + item.filePath + " pkgName: " + item.pkgName);
        // The codes match TrashType: 8 is APK_FILE, 64 is UNINSTALLED_APP, 128 is APP_TRASH_FILE
        // and 2048 is APP_CACHE. Every other code, such as LOG_FILE or TEMP_FILE, counts as system
        // trash.
        if (item.trashType == 8) {
            TrashCleanWrapper target = this.wrapper;
            target.apkTrashSize += item.size;
        } else if (item.trashType == 64) {
            TrashCleanWrapper target = this.wrapper;
            target.uninstallTrashSize += item.size;
        } else if (item.trashType == 128) {
            TrashCleanWrapper target = this.wrapper;
            target.appTrashSize += item.size;
        } else if (item.trashType == 2048) {
            TrashCleanWrapper target = this.wrapper;
            target.cacheSize += item.size;
        } else {
            TrashCleanWrapper target = this.wrapper;
            target.sysTrashSize += item.size;
        }

        if (this.callback == null) {
            BDLog.e("ShiledWrapper", "doTrashScan onProgress1 Callback is null");
        } else {
            try {
                this.callback.onTrashScanPath(item.filePath);
                // From API 23 the cache slot is sent as 0, while the wrapper's cache total keeps
                // growing.
                long reportedCacheSize = Build.VERSION.SDK_INT >= 23 ? 0L : this.wrapper.cacheSize;
                this.callback.onTrashScanSize(reportedCacheSize,
                        this.wrapper.apkTrashSize,
                        this.wrapper.uninstallTrashSize,
                        this.wrapper.appTrashSize,
                        this.wrapper.sysTrashSize
                );
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The item is stored even when the callback is null or the remote calls fail.
        this.wrapper.trashItems.add(item);
        return super.onProgress1(args);
    }

    public Object onProgress2(Object[] args) {
        if (this.callback == null) {
            BDLog.e("ShiledWrapper", "doTrashScan onProgress2 Callback is null");
        } else {
            try {
                // args[0] must be an Integer; it is unboxed for the remote call, so null would
                // throw NullPointerException.
                this.callback.onTrashScanUpdate((Integer) args[0]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return super.onProgress2(args);
    }
}
