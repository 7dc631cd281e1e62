/*
 * Runs one virus scan and drives both views. startScaning binds the scan service and, in parallel,
 * starts PackageScanTask, which lists the user apps on the scanning view. Once the service
 * connects, ScanServiceConnector starts the full scan with this object as callback and launches
 * TimeoutWatcher. Progress callbacks post timeout checks to ScanTimeoutHandler. onAvpFinish stores
 * the results, and onAvpEnd waits on resultQueue for the first package pass before it counts risks
 * and swaps to the result view. startScaning does nothing until attachView has run.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import com.baidu.common.network.NetStatus;
import com.baidu.common.sys.PackageManagerUtils;
import com.baidu.common.thread.ThreadManager;
import com.baidu.libavp.AvpCallback;
import com.baidu.libavp.AvpScanResult;
import com.baidu.libavp.IAvpProcess;
import com.baidu.libavp.core.AvpWrapper;
import com.baidu.libavp.core.LoggerUtils;
import com.baidu.roo.liboptmize.scanvirusdisplay.ScaningItemBean;
import com.baidu.roo.liboptmize.scanvirusdisplay.view.IVirusScaningView;
import com.baidu.roo.liboptmize.scanvirusdisplay.view.IVirusScannedView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Handed to the scan service as its callback; the flags below are volatile because the package
 * task, the watcher thread and the service callbacks all touch them.
 */
public class VirusScanPresenter extends AvpCallback.Stub{

    private Context context;

    public static final String TAG = "VirusScanLOGTAG";
    /**
     * Static so that ScanTimeoutHandler can read it through the class; holds the wall-clock time
     * of the latest progress callback.
     */
    static long lastScanTime;
    protected WeakReference<IVirusScaningView> mIVirusScaningView;
    protected WeakReference<IVirusScannedView> mIVirusScannedView;
    /**
     * A capacity-one handoff: PackageScanTask puts a token after its first pass and onAvpEnd takes
     * it, so results appear only after every package has been listed once.
     */
    private ArrayBlockingQueue<Boolean> resultQueue = new ArrayBlockingQueue<Boolean>(1);
    private List<AvpScanResult> scanResults;

    IAvpProcess avpProcess;

    private volatile boolean stopped = false;
    private volatile boolean scanFinished = false;

    volatile boolean avpFinished = false;

    /**
     * Built with the constructing thread's Looper, so the presenter must be created on a thread
     * that has one, such as the UI thread.
     */
    private Handler handler = new ScanTimeoutHandler(this);

    /**
     * 检测扫描视图将要展示的界面,检测结果view
     * @param contex
     */
    public void attachView(Context contex, IVirusScannedView iVirusScannedView, IVirusScaningView iVirusScaningView) {
        mIVirusScaningView = new WeakReference<IVirusScaningView>(iVirusScaningView);
        mIVirusScannedView = new WeakReference<IVirusScannedView>(iVirusScannedView);
        // Keeps only the application context, while both views are held weakly.
        this.context = contex.getApplicationContext();
    }

    /**
     * 清楚所有引用
     */
    public void detachView(){
        // Must follow attachView, since both references are dereferenced here; afterwards
        // startScaning does nothing.
        mIVirusScaningView.clear();
        mIVirusScannedView.clear();
        mIVirusScannedView = null;
        mIVirusScaningView = null;
        context = null;
    }

    @Override
    public void onAvpCancel() {
        LoggerUtils.d(TAG, "avp cancel");
        avpFinished = true;
    }

    @Override
    public void onAvpEnd(long wasteTime) {
        avpFinished = true;
        int riskCount = 0;
        // Null results mean onAvpFinish never ran; then nothing is shown and the token stays
        // queued.
        if (scanResults == null) {
            return;
        }
        try {
            // Waits for the first package pass to finish before swapping views.
            resultQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < scanResults.size(); i++) {
            // Levels 2 and above count as risks, the same rule VirusResultView uses to build rows.
            if (scanResults.get(i).getLevel() >= 2) {
                riskCount++;
            }
        }
        if(null != mIVirusScaningView && null != mIVirusScaningView.get()) {
            mIVirusScaningView.get().dismissScaningView();
            if(null != mIVirusScannedView && null != mIVirusScannedView.get()) {
                mIVirusScannedView.get().showScannedResult(scanResults.size(), riskCount, scanResults);
                // Unregisters only when both views are still alive.
                AvpWrapper.getInstance().unregister();
            }
        }
    }

    @Override
    public void onAvpFinish(List<AvpScanResult> scanResults) {
        avpFinished = true;
        LoggerUtils.d(TAG, "onAvpFinish");
        scanFinished = true;
        // Cancels pending timeout checks so that a late one cannot report an error after results
        // exist.
        handler.removeCallbacksAndMessages(null);
        this.scanResults = scanResults;
    }

    @Override
    public void onAvpProgress(int progress, int total, AvpScanResult cmdScanResult) {
        if (stopped) {
            LoggerUtils.d(TAG, "repeat onAvpProgress");
            return;
        }
        // Each progress call posts its own timeout message; older ones stay queued, but
        // ScanTimeoutHandler ignores them once lastScanTime moves on.
        lastScanTime = System.currentTimeMillis();
        Message timeoutMsg = handler.obtainMessage();
        timeoutMsg.what = IVirusScaningView.SCAN_TIMEOUT_KEY;
        timeoutMsg.obj = lastScanTime + IVirusScaningView.SCAN_TIMEOUT_MIL;
        handler.sendMessageDelayed(timeoutMsg, IVirusScaningView.SCAN_TIMEOUT_MIL);
    }

    /**
     * 启动扫描
     */
    public void startScaning(){
        if(null != mIVirusScaningView && null != mIVirusScaningView.get()) {
            // A missing network is only reported; the scan still starts.
            if(!NetStatus.checkIsConnected(context)) {
                mIVirusScaningView.get().onError(IVirusScaningView.NO_NETWORK_KEY,
                        "由于网络连接异常，未能开启云端扫描");
            }

            AvpWrapper.getInstance().bindService(new ScanServiceConnector(this));
            mIVirusScaningView.get().showScaningView();

            // Runs alongside the service scan, showing each user app while the engine works.
            ThreadManager.instance.start(new PackageScanTask());
        }

    }

    /**
     * 停止工作
     */
    public void stopWorking(){
        stopped = true;
        // Cancels the remote scan only when the service is bound and no results have arrived yet.
        if (null == scanResults && null != avpProcess) {
            try {
                avpProcess.cancel(this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        handler.removeCallbacksAndMessages(null);
    }

    private class PackageScanTask implements Runnable {
        @Override
        public void run() {
            // Gives up if the view or the context is gone.
            if (null == mIVirusScaningView || null == mIVirusScaningView.get() || context == null) {
                return;
            }
            final List<PackageInfo> packageInfoList = PackageManagerUtils.getUserPackages(context.getApplicationContext());
            scanPackages(packageInfoList, true);
            try {
                // Releases onAvpEnd; put blocks if a token is already queued.
                resultQueue.put(false);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The second pass, with deep-scan labels, runs only while the engine is still working,
            // and it stops as soon as scanFinished turns true.
            if (!scanFinished) {
                scanPackages(packageInfoList, false);
            }
        }

        private void scanPackages(List<PackageInfo> packageInfoList, boolean firstScan) {
            int size = packageInfoList.size();
            for (int index = 0; index < size; index++) {

                // Only the second pass stops when the engine finishes; the first lists all
                // packages unless stopped.
                if (scanFinished && !firstScan) {
                    return;
                }

                // Read once into a local because detachView may null the field between checks.
                final Context ctx = context;
                if (stopped || ctx == null) {
                    break;
                }

                final PackageInfo packageInfo = packageInfoList.get(index);
                final CharSequence labelName = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager());
                final Drawable appIcon = packageInfo.applicationInfo.loadIcon(ctx.getPackageManager());
                final ScaningItemBean item = new ScaningItemBean(index + 1, size, labelName.toString(), appIcon, firstScan);
                final WeakReference<IVirusScaningView> ref = mIVirusScaningView;
                final IVirusScaningView scaningView = ref == null ? null : ref.get();
                if (null == scaningView) {
                    return;
                }
                scaningView.updateScanItem(item);
                // Paces the list at 500 ms per app, so 40 apps take about 20 seconds per pass.
                SystemClock.sleep(500);
            }
        }
    }

    final void startTimeoutWatch() {
        ThreadManager.instance.start(new TimeoutWatcher(this));
    }
}
