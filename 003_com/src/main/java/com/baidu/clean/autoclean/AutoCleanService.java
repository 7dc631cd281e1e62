/*
 * Runs an automatic memory-and-trash clean as a started service and shows one result toast. Unless
 * a clean is already running, onStartCommand reports the trigger, records the toast time, and
 * launches a process scan and a trash scan, with this service as every callback. Each scan end
 * either starts the matching clean or marks its side done with size 0, and each clean end marks
 * its side done. Once both flags are set, showResultToastIfDone stops the service if too little
 * was freed; otherwise it posts a ToastShowTask to the main thread, which stops the service five
 * seconds later.
 */
package com.baidu.clean.autoclean;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baidu.clean.ProcessCleanWrapper;
import com.baidu.clean.TrashCleanWrapper;
import com.baidu.common.file.SPUtil;
import com.baidu.common.formatter.BytesFormatter;
import com.baidu.common.log.BDLog;
import com.baidu.ned.ProcessCleanCallback;
import com.baidu.ned.ProcessScanCallback;
import com.baidu.ned.TrashCleanCallback;
import com.baidu.ned.TrashScanCallback;
import com.baidu.report.ReportHelp;

public class AutoCleanService extends Service implements ProcessScanCallback,
        TrashScanCallback, TrashCleanCallback, ProcessCleanCallback {

    protected static final String TAG = "ShiledWrapper";
    /**
     * Initialised in onCreate before any command is handled; ToastShowTask reaches it through this
     * field.
     */
    AutoCleanView view = new AutoCleanView();

    private ProcessCleanWrapper processCleanWrapper = new ProcessCleanWrapper();
    private TrashCleanWrapper trashCleanWrapper = new TrashCleanWrapper();

    // 是否正在清理
    private volatile boolean cleaning = false;

    // 内存清理 释放内存 单位B
    private volatile long processSize = -1;
    // 垃圾清理 清理size 单位B
    private volatile long trashSize = -1;
    /**
     * Both done flags are reset in startAutoClean for each run, and the result logic proceeds only
     * when both are true.
     */
    private volatile boolean trashDone = false;
    private volatile boolean processDone = false;

    private volatile String toastMessage = "";

    /**
     * Called from every completion path on both sides; only a call that sees both done flags set
     * does anything.
     */
    private void showResultToastIfDone() {
        if (trashDone && processDone) {
            BDLog.i(TAG, "showToast " + String.valueOf(trashSize) + " " + String.valueOf
                    (processSize));
            if (trashSize == 0 && processSize == 0) {
                cleaning = false;
                stopSelf();
            } else {
                String memSizeStr = "";
                String trashSizeStr = "";
                // Sizes of 1 MB (1,048,576 B) or less stay blank; for example, 800 KB of freed
                // memory with 5 MB of trash shows only the trash line.
                if (processSize > 1024 * 1024) {
                    memSizeStr = BytesFormatter.formatByteSize(processSize);
                }
                if (trashSize > 1024 * 1024) {
                    trashSizeStr = BytesFormatter.formatByteSize(trashSize);
                }
                if (TextUtils.isEmpty(memSizeStr) && TextUtils.isEmpty(trashSizeStr)) {
                    BDLog.i(TAG, "showToast memSizeTmp and trashSizeTmp less than 1MB, not show " +
                            "toast");
                    cleaning = false;
                    stopSelf();
                } else {
                    String title = toastMessage;
                    new Handler(Looper.getMainLooper()).post(new ToastShowTask(this, memSizeStr,
                            trashSizeStr, title));
                    // Reset after posting; the task already holds the formatted strings and title,
                    // so clearing these does not change the toast.
                    processSize = 0;
                    trashSize = 0;
                    toastMessage = "";
                    cleaning = false;
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onCreate() {
        view.init(getApplicationContext());
        super.onCreate();
    }

    @Override
    public void onProcessCleanEnd(long size) {
        BDLog.i(TAG, "onProcessCleanEnd size " + size);
        processDone = true;
        showResultToastIfDone();
    }

    @Override
    public void onProcessCleanStart() {

    }

    @Override
    public void onProcessScanEnd(long size) {
        BDLog.i(TAG, "onProcessScanEnd size " + size);
        // A total of zero or less skips the clean and sets processSize to 0, so this side counts
        // as nothing freed.
        if (size > 0) {
            processCleanWrapper.doProcessClean(this);
        } else {
            processDone = true;
            processSize = 0;
            showResultToastIfDone();
        }
    }

    @Override
    public void onProcessScanSizeUpdate(long size) {
        processSize = size;
    }

    @Override
    public void onProcessScanStart() {
        BDLog.i(TAG, "onProcessScanStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a run already in progress skips the clean, but the call still returns
        // the superclass's start mode.
        if (!cleaning && intent != null) {
            boolean mem = intent.getBooleanExtra("mem", false);
            startAutoClean(mem);
        } else {
            BDLog.i(TAG, "is cleaning or intent is null");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTrashCleanEnd(long size) {
        BDLog.i(TAG, "onTrashCleanEnd " + size);
        trashDone = true;
        showResultToastIfDone();
    }

    @Override
    public void onTrashCleanStart() {
        BDLog.i(TAG, "onTrashCleanStart");
    }

    @Override
    public void onTrashCleanUpdate(long size) {
        BDLog.i(TAG, "onTrashCleanUpdate " + size);
    }

    @Override
    public void onTrashScanEnd(long size) {
        BDLog.i(TAG, "onTrashScanEnd size " + size);
        if (size > 0) {
            trashCleanWrapper.doTrashClean(this);
        } else {
            trashDone = true;
            trashSize = 0;
            showResultToastIfDone();
        }
    }

    @Override
    public void onTrashScanError() throws RemoteException {

    }

    @Override
    public void onTrashScanPath(String path) {

    }

    @Override
    public void onTrashScanSize(long sysSize, long cacheSize, long apkSize, long appSize, long
            junkSize) {
        // This scan total, not the clean's final size, is the trash figure shown in the toast.
        trashSize = sysSize + cacheSize + apkSize + appSize + junkSize;
    }

    @Override
    public void onTrashScanStart() {
        BDLog.i(TAG, "onTrashScanStart");
    }

    @Override
    public void onTrashScanUpdate(int progress) {

    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
                           String aString) throws RemoteException {

    }

    private void startAutoClean(boolean mem) {
        if (mem) {
            ReportHelp.INSTANCE.reportMemoryCleanReady();
            ReportHelp.INSTANCE.reportCleanAutoClean("memory");
            toastMessage = "检测到电视运行卡顿，已为您自动优化电视";
        } else {
            ReportHelp.INSTANCE.reportCleanReady();
            ReportHelp.INSTANCE.reportCleanAutoClean("space");
            toastMessage = "检测到电视存储空间不足，已为您自动优化电视";
        }
        // Recorded under lastCleanToastShowTime when the clean starts, before any result is known.
        recordToastTime();
        // Cleared before the scans are launched, so the toast waits for both completions of this
        // run.
        trashDone = false;
        processDone = false;
        processCleanWrapper.setFrom("auto");
        processCleanWrapper.doProcessScan(this);
        trashCleanWrapper.setFrom("auto");
        trashCleanWrapper.doTrashScan(this);
        cleaning = true;
    }

    private void recordToastTime() {
        // 记录提示显示时间
        SPUtil.put(getApplicationContext(), "lastCleanToastShowTime", System.currentTimeMillis());
    }

    /**
     * 定时5秒后结束服务
     */
    final void scheduleStop() {
        // new Handler() binds to the calling thread's looper; ToastShowTask calls this on the main
        // thread.
        new Handler().postDelayed(new ServiceStopTask(this), 5 * 1000);
    }
}
