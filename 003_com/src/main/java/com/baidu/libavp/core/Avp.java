/*
 * Runs one shared antivirus scan engine for the process and routes scan requests to it. init
 * stores the context, starts the roo_avp thread and queues engine creation on a single-thread
 * executor. The factory's loading callbacks then move the code state; on success they initialize
 * the engine and queue a virus library update. Each public start method may send a start report,
 * then answers a FAILED engine at once with an empty result, parks the request in one pending slot
 * while the engine isn't OK, or queues it in runnables once it is. Task run methods build path
 * lists and pass them to the engine through doScan; cancel takes a caller's tasks out of the
 * pending slot, the queue and runnings.
 */
package com.baidu.libavp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.common.location.LocationUtils;
import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.report.ReportHelp;
import com.baidu.security.avp.api.IAvpScanEngine;
import com.baidu.security.avp.api.IAvpScanEngineFactoryListener;
import com.baidu.security.avp.api.IAvpScanEngineListener;
import com.baidu.security.avp.api.model.AvpScanResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public enum Avp implements IAvpScanEngineFactoryListener {
    @SuppressLint("StaticFieldLeak")
    instance;

    /**
     * Values held in code: NULL until the factory reports loading start, CREATEING while loading,
     * FAILED after a load failure, and UPDATEING after success while the library update is queued;
     * start methods queue work directly only when code is OK.
     */
    private final static int NULL = -1;
    private final static int OK = 0;
    private final static int CREATEING = 1;
    private final static int FAILED = 2;
    private final static int UPDATEING = 3;
    private final static String TAG = "Avp";
    /**
     * A single worker thread, so engine creation, the library update and engine cancel tasks run
     * one at a time in submit order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    AtomicInteger code = new AtomicInteger(NULL);
    Context ctx = null;
    volatile String taskId;
    /**
     * Holds at most one request made while the engine isn't OK; each newer early request replaces
     * the previous one, so only the last survives.
     */
    volatile ScanTask2 pendingRunnable = null;
    /**
     * Requests accepted while the engine is OK; submit appends here and stop removes a caller's
     * entries.
     */
    final BlockingDeque<ScanTask2> runnables = new LinkedBlockingDeque<>();
    /**
     * Every access shown here locks this list itself, since stop, remove and isRunning may be
     * called from different threads.
     */
    final List<ScanTask2> runnings = new ArrayList<>();
    /**
     * Started only by init; starting a Thread twice throws, which the ctx check in init guards
     * against.
     */
    private final Thread thread = new Thread(new RunnableLoop(this), "roo_avp");
    private long mAvpStartLoadingTime;
    volatile IAvpScanEngine avpScanEngine;

    /**
     * Sends paths to the engine with similar-file scanning on. A null paths means a device-wide
     * scan built from every installed package's sourceDir: non-system apps always, system apps
     * only when enableInstalledApk is true, so 3 user apps and 5 system apps give 3 paths, or 8
     * with the flag. With a non-null list the flag has no effect. Needs ctx and avpScanEngine to
     * be set.
     */
    private void doScan(List<String> paths, boolean enableInstalledApk, boolean quickScan,
            IAvpScanEngineListener listener) {
        if (paths == null) {
            paths = new ArrayList<>();
            List<PackageInfo> installPackageList =
                    ctx.getPackageManager().getInstalledPackages(0);
            for (PackageInfo pi : installPackageList) {
                ApplicationInfo ac = pi.applicationInfo;
                //非系统应用
                if ((ac.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    paths.add(pi.applicationInfo.sourceDir);
                    BDLog.i(TAG, "avpScanEngine user paths sourceDir : " + pi.applicationInfo.sourceDir);
                }
                if (enableInstalledApk) {
                    ApplicationInfo appInfo = pi.applicationInfo;
                    //系统应用
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        paths.add(pi.applicationInfo.sourceDir);
                        BDLog.i(TAG, "avpScanEngine sys paths sourceDir : " + pi.applicationInfo.sourceDir);
                    }
                }
            }
        }
        BDLog.i(TAG, "===testVersion avpScanEngine paths size : " + paths.size() + " , useNetwork : " + true);
        BDLog.i(TAG, "paths :" + paths);
        boolean enableSimilarScan = true;
        avpScanEngine.startScan(paths, enableSimilarScan, quickScan, listener);
        BDLog.i(TAG, "===avpScanEngine return, avpScanEngine ==  : " + (avpScanEngine == null ? " null " : avpScanEngine.toString()));
    }

    /**
     * Collects direct children of dir whose absolute path ends in .apk (case-sensitive), without
     * descending into subfolders; a missing or unreadable dir gives an empty list because
     * listFiles returns null.
     */
    private List<String> getFilesFromDir(String dir) {
        List<String> ret = new ArrayList<>();
        File file = new File(dir);
        File[] subFiles = file.listFiles();
        if (subFiles != null) {
            for (File f : subFiles) {
                if (f.getAbsolutePath().endsWith(".apk")) {
                    BDLog.i(TAG, " add to scan : " + f.getAbsolutePath() + " ; total : " + ret.size());
                    ret.add(f.getAbsolutePath());
                }
            }
        }
        return ret;
    }

    /**
     * Returns a one-element list with the package's sourceDir, or an empty list when the package
     * isn't installed or has no sourceDir; callers treat empty as nothing to scan.
     */
    private List<String> getPathsFromPackageName(String packageName) {
        List<String> paths = new LinkedList<>();
        ApplicationInfo info = null;
        try {
            info = ctx.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            BDLog.e(TAG, "packageName cannot getApplication:" + packageName);
            return paths;
        }
        String sourceDir = info.sourceDir;
        if (TextUtils.isEmpty(sourceDir)) {
            BDLog.e(TAG, "待扫描文件夹路径不能为空");
            return paths;
        }
        paths.add(sourceDir);
        return paths;
    }

    /**
     * Tells a caller there is nothing to scan: an empty result list, then an end time of 0, in
     * that order; a null callback gets nothing.
     */
    private void notifyEmptyFinish(AvpCallback callback) {
        if (callback != null) {
            callback.onAvpFinish(new LinkedList<AvpScanResult>());
            callback.onAvpEnd(0);
        }
    }

    
    /**
     * Marks every running task with this taskId as cancelled and drops it from runnings; taskId
     * must be non-null because equals is called on it.
     */
    final void remove(String taskId) {
        synchronized (runnings) {
            Iterator<ScanTask2> iterator = runnings.iterator();
            while (iterator.hasNext()) {
                ScanTask2 next = iterator.next();
                if (taskId.equals(next.taskId)) {
                    next.cancelled = true;
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Cancels work owned by callback in three places in turn. The pending slot is checked only
     * while the engine isn't OK, and a match there ends the method. Otherwise queued and running
     * tasks are dropped when their callback equals this one or has been collected, so a null
     * callback clears only orphaned tasks. Running tasks get an engine cancel on the executor only
     * when they have a taskId and the engine is OK.
     */
    private void stop(AvpCallback callback) {
        if (pendingRunnable != null) {
            if (code.get() != OK) {
                if (pendingRunnable.callbackRef != null) {
                    WeakReference<AvpCallback> callbackRef = pendingRunnable.callbackRef;
                    if (callbackRef.get() != null) {
                        AvpCallback pendingCB = callbackRef.get();
                        if (pendingCB != null && pendingCB.equals(callback)) {
                            pendingRunnable.cancelled = true;
                            if (callback.mNeedReport) {
                                ReportHelp.INSTANCE.reportQuitSafety(pendingRunnable.needReport);
                            }
                            pendingRunnable = null;
                            return;
                        }
                    }
                }
            }
        }
        {
            Iterator<ScanTask2> iterator = runnables.iterator();
            while (iterator.hasNext()) {
                ScanTask2 next = iterator.next();
                AvpCallback avpCallback = next.callbackRef.get();
                if (avpCallback == null || avpCallback.equals(callback)) {
                    next.cancelled = true;
                    // The quit report passes the task's own needReport, which is true only for
                    // fast scans.
                    if (callback != null && callback.mNeedReport) {
                        ReportHelp.INSTANCE.reportQuitSafety(next.needReport);
                    }
                    iterator.remove();
                }
            }
        }

        {
            synchronized (runnings) {
                Iterator<ScanTask2> iterator = runnings.iterator();
                while (iterator.hasNext()) {
                    ScanTask2 next = iterator.next();
                    AvpCallback avpCallback = next.callbackRef.get();
                    if (avpCallback == null || avpCallback.equals(callback)) {
                        BDLog.i(TAG, "target, let's remove it");
                        // find, stop it
                        next.cancelled = true;
                        if (!TextUtils.isEmpty(next.taskId)) {
                            BDLog.i(TAG, "target stop taskid is : " + next.taskId);
                            if (code.get() == OK) {
                                BDLog.i(TAG, "cancelState == true" );
                                executor.submit(new CancelScanTask(this, next.taskId));
                            }
                        }
                        iterator.remove();
                    }
                }
            }
        }

    }

    /**
     * Only appends to runnables; it neither checks code nor runs the task.
     */
    final void submit(ScanTask2 task) {
        BDLog.i(TAG, "submit");
        runnables.add(task);
    }

    private void updateLocalVirusLibrary() {
        executor.submit(new VirusLibUpdateTask(this));
    }

    public void cancel(AvpCallback callback) {
        BDLog.i(TAG, "scan cancel");
        stop(callback);
    }

    /**
     * Once ctx is stored, later calls return at once; the first call with a context stores it,
     * starts the thread and queues engine creation.
     */
    public void init(Context ctx) {
        BDLog.i(TAG, "init : " + (ctx == null ? "null " : "yes"));
        if (this.ctx != null) {
            return;
        }
        LocationUtils.initLocation(ctx);
        BDLog.i(TAG, "initd");
        this.ctx = ctx;
        thread.start();
        executor.submit(new EngineCreateTask(this,ctx));
    }

    /**
     * True while any task sits in runnings; queued or pending tasks don't count.
     */
    public boolean isRunning() {
        synchronized (runnings) {
            return !runnings.isEmpty();
        }
    }

    /**
     * 离线病毒库加载失败
     */
    @Override
    public void onAvpSdkLoadingFail() {
        // From now on every start method answers at once through notifyEmptyFinish instead of
        // queuing.
        code.set(FAILED);
        Reporter.getInstance().reportAvpEngineInitFailed();
    }

    /**
     * 开始加载离线病毒库。
     */
    @Override
    public void onAvpSdkLoadingStart() {
        mAvpStartLoadingTime = System.currentTimeMillis();
        code.set(CREATEING);
    }

    /**
     * 离线病毒库加载完成。
     *
     * @param avpScanEngine 构建出来的Engine对象
     */
    @Override
    public void onAvpSdkLoadingSuccess(IAvpScanEngine avpScanEngine) {
        long now = System.currentTimeMillis();
        // Load time in ms: loading started at 1000 and success at 3500 gives 2500.
        long cost = now - mAvpStartLoadingTime;
        Reporter.getInstance().reportSafetyInitTime(cost);
        this.avpScanEngine = avpScanEngine;
        this.avpScanEngine.init(ctx, null, null);
        // UPDATEING is not OK, so start calls keep landing in the pending slot while the library
        // update queued next runs on the executor.
        code.set(UPDATEING);
        updateLocalVirusLibrary();
    }

    /**
     * A null files list makes the task scan every installed user app, because doScan treats null
     * paths as a device-wide scan.
     */
    public void scanFiles(List<String> files, AvpCallback callback) {
        if (callback != null) {
            if (callback.mNeedReport) ReportHelp.INSTANCE.reportStartSafety(false);
        }
        if (code.get() == FAILED) {
            BDLog.e(TAG, "engine load failed");
            notifyEmptyFinish(callback);
        } else {
            if (code.get() != OK) {
                BDLog.i(TAG, "not ready");
                pendingRunnable = new FileListScanTask(files, callback);
            } else {
                submit(new FileListScanTask(files, callback));
            }
        }
    }

    public void startFastScan(boolean includeSystem, AvpCallback callback) {
        BDLog.i(TAG, "startFastScan");
        if (callback != null) {
            // Fast scans report the start with true, every other start method with false.
            if (callback.mNeedReport) ReportHelp.INSTANCE.reportStartSafety(true);
        }
        if (code.get() == FAILED) {
            BDLog.e(TAG, "engine load failed");
            notifyEmptyFinish(callback);
        } else {
            if (code.get() != OK) {
                BDLog.i(TAG, "not ready");
                pendingRunnable = new EngineScanTask(includeSystem, true, callback);
            } else {
                submit(new EngineScanTask(includeSystem, true, callback));
            }
        }
    }

    public void startFullScan(boolean includeSystem, AvpCallback callback) {
        BDLog.i(TAG, "startFullScan");
        if (callback != null) {
            if (callback.mNeedReport) ReportHelp.INSTANCE.reportStartSafety(false);
        }
        if (code.get() == FAILED) {
            BDLog.e(TAG, "engine load failed");
            notifyEmptyFinish(callback);
        } else {
            if (code.get() != OK) {
                BDLog.i(TAG, "not ready");
                pendingRunnable = new EngineScanTask(includeSystem, false, callback);
            } else {
                submit(new EngineScanTask(includeSystem, false, callback));
            }
        }
    }

    public void startScanApkFile(String path, AvpCallback callback) {
        BDLog.i(TAG, "startScanApkFile");
        if (callback != null) {
            if (callback.mNeedReport) ReportHelp.INSTANCE.reportStartSafety(false);
        }
        if (code.get() == FAILED) {
            BDLog.e(TAG, "engine load failed");
            notifyEmptyFinish(callback);
        } else {
            if (code.get() != OK) {
                BDLog.i(TAG, "not ready");
                pendingRunnable = new ApkFileScanTask(path, callback);
            } else {
                submit(new ApkFileScanTask(path, callback));
            }
        }
    }

    public void startScanApp(String packageName, AvpCallback callback) {
        BDLog.i(TAG, "startScanApp");
        if (callback != null) {
            if (callback.mNeedReport) ReportHelp.INSTANCE.reportStartSafety(false);
        }
        if (code.get() == FAILED) {
            BDLog.e(TAG, "engine load failed");
            notifyEmptyFinish(callback);
        } else {
            if (code.get() != OK) {
                BDLog.i(TAG, "not ready");
                pendingRunnable = new AppScanTask(packageName, callback);
            } else {
                submit(new AppScanTask(packageName, callback));
            }
        }
    }

    public void startScanDir(String dir, AvpCallback callback) {
        BDLog.i(TAG, "startScanDir");
        if (callback != null) {
            if (callback.mNeedReport) ReportHelp.INSTANCE.reportStartSafety(false);
        }
        if (code.get() == FAILED) {
            BDLog.e(TAG, "engine load failed");
            notifyEmptyFinish(callback);
        } else {
            if (code.get() != OK) {
                BDLog.i(TAG, "not ready");
                pendingRunnable = new DirScanTask(dir, callback);
            } else {
                submit(new DirScanTask(dir, callback));
            }
        }
    }

    /**
     * Receives scan results for the caller. Avp holds it only through a weak reference, so the
     * caller must keep a strong one: a collected callback counts as a match in stop and its task
     * is removed.
     */
    public static abstract class AvpCallback {

        /**
         * When true, starting and cancelling send the safety start and quit reports.
         */
        public boolean mNeedReport = true;

        public abstract void onAvpFinish(List<AvpScanResult> results);

        public abstract void onAvpEnd(long totalTime);

        public abstract void onAvpCancel();

        public abstract void onAvpProgress(int current, int total, AvpScanResult overView);

    }

    /**
     * Scans the .apk files directly inside dirPath, or reports an empty finish when there are
     * none.
     */
    class DirScanTask extends ScanTask2 {
        String dirPath;

        DirScanTask(String dirPath, AvpCallback callback) {
            super(callback, false);
            this.dirPath = dirPath;
        }

        @Override
        public void run() {
            List<String> paths = getFilesFromDir(dirPath);
            if (paths.isEmpty()) {
                notifyEmptyFinish(callbackRef.get());
            } else {
                doScan(paths, false, false, listener);
            }
        }
    }

    /**
     * Scans the one path as given, with no existence or extension check.
     */
    class ApkFileScanTask extends ScanTask2 {
        String apkPath;

        ApkFileScanTask(String apkPath, AvpCallback callback) {
            super(callback, false);
            this.apkPath = apkPath;
        }

        @Override
        public void run() {
            List<String> paths = new ArrayList<>();
            paths.add(apkPath);
            doScan(paths, false, false, listener);
        }
    }

    /**
     * Scans the installed file of one package, or reports an empty finish when it can't be
     * resolved.
     */
    class AppScanTask extends ScanTask2 {
        String packageName;

        AppScanTask(String packageName, AvpCallback callback) {
            super(callback, false);
            this.packageName = packageName;
        }

        @Override
        public void run() {
            List<String> paths = getPathsFromPackageName(packageName);
            if (paths.isEmpty()) {
                notifyEmptyFinish(callbackRef.get());
            } else {
                doScan(paths, true, false, listener);
            }
        }
    }

    class FileListScanTask extends ScanTask2 {

        private List<String> paths;

        FileListScanTask(List<String> paths, AvpCallback callback) {
            super(callback, false);
            this.paths = paths;
        }

        @Override
        public void run() {
            doScan(paths, false, false, listener);
        }
    }

    /**
     * Passes null paths so doScan lists installed packages itself; quickScan selects the engine's
     * quick mode and also marks the task for quit reporting.
     */
    class EngineScanTask extends ScanTask2 {
        private boolean includeSystem;
        private boolean quickScan;

        EngineScanTask(boolean includeSystem, boolean quickScan, AvpCallback cb) {
            super(cb, quickScan);
            this.includeSystem = includeSystem;
            this.quickScan = quickScan;
        }

        @Override
        public void run() {
            doScan(null, includeSystem, quickScan, listener);
        }
    }

    /**
     * Base of every request, carrying the weakly held callback, the cancel flag, the task id and
     * the listener the engine reports to; subclasses override run to build their paths and call
     * doScan.
     */
    class ScanTask2 implements Runnable {
        WeakReference<AvpCallback> callbackRef;
        long startTime;
        long startTimeMillis; //扫描开始时间，毫秒
        /**
         * Volatile so a flag set by stop or remove is seen by whichever thread reads it.
         */
        volatile boolean cancelled = false;
        volatile String taskId;
        boolean needReport;
        IAvpScanEngineListener listener;

        ScanTask2(AvpCallback callback, boolean quickScan) {
            callbackRef = new WeakReference<>(callback);
            needReport = quickScan;
            startTimeMillis = System.currentTimeMillis();
            // Each task gets its own listener, created with the task itself, this enum and the
            // quick flag.
            listener = new ScanEngineListener(this, Avp.this, quickScan);
        }

        @Override
        public void run() {

        }

    }
}
