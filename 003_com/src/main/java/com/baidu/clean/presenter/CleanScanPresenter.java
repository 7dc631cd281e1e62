/*
 * Drives a scan-then-clean cycle for trash and process memory through CleanServiceConnectionMgr
 * and mirrors the progress into a CleanScanView. Each scan or clean request registers one of four
 * remote callback stubs. Those observers write the shared done flags and sizes back into this
 * presenter and then call checkScanEnd or checkCleanEnd. A phase ends only after the service
 * reports both sides done and a timer task has also set its time-up flag. The view starts the
 * clean through doClean and reports its end through onCleanEnd, which is forwarded to the weakly
 * held CleanPresenterCallback.
 */
package com.baidu.clean.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.clean.CleanServiceConnectionMgr;
import com.baidu.clean.view.CleanScanView;
import com.baidu.ned.ProcessCleanCallback;
import com.baidu.ned.ProcessScanCallback;
import com.baidu.ned.TrashCleanCallback;
import com.baidu.ned.TrashScanCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * MVP-P 类，负责服务交互，更新 view，控制结果。
 */
public class CleanScanPresenter<T extends CleanScanView> implements CleanScanView.CleanCallback {

    /**
     * Trash 相关的环境。
     */
    private final TrashScanCallback.Stub trashScanCallback = new TrashScanObserver(this);
    private final TrashCleanCallback.Stub trashCleanCallback = new TrashCleanObserver(this);
    /**
     * The observer classes clear these flags on the service's start callbacks and set them on its
     * end callbacks.
     */
    boolean trashScanDone = false;
    boolean trashCleanDone = false;
    /**
     * Process 相关的环境。
     */
    private final ProcessScanCallback.Stub processScanCallback = new ProcessScanObserver(this);
    private final ProcessCleanCallback.Stub processCleanCallback = new ProcessCleanObserver(this);
    boolean processScanDone = false;
    boolean processCleanDone = false;
    /**
     * Timeout 相关的环境，timeup 表示计时结束了，并不表示真正动作完成了。
     */
    boolean trashScanTimeUp = false;
    boolean cleanTimeUp = false;
    /**
     * 清理的 Trash、Process 累加结果统计。
     */
    volatile long trashSize = 0;
    volatile long processSize = 0;
    //用于统计外界调用清理的来源
    private String from = "";
    /**
     * Presenter 表示的真实 view。
     */
    T view;
    /**
     * 外面环境的弱引用，用于在 UI 线程执行回报。
     */
    private WeakReference<Context> contextRef;
    /**
     * 状态变更需要回报给调用方。
     * 避免回报调用已经销毁了，因此用了弱引用。
     */
    WeakReference<CleanPresenterCallback> callbackRef;

    public CleanScanPresenter(Context inContext, T inView) {
        contextRef = new WeakReference<Context>(inContext);
        view = inView;
        // Registers this presenter as the view's CleanCallback, so the view can call doClean and
        // onCleanEnd on it.
        view.setCallback(this);
    }

    public void cancelProcessScan() {
        CleanServiceConnectionMgr.INSTANCE.cancelProcessScan(contextRef.get(), "entrance_selection");
    }

    public void cancelTrashScan() {
        CleanServiceConnectionMgr.INSTANCE.cancelTrashScan(contextRef.get(), "entrance_selection");
    }

    @Override
    public void doClean() {
        // The trash clean starts first and arms the three-second timer; the process clean has no
        // timer of its own.
        startTrashClean();
        startProcessClean();
    }

    @Override
    public void onCleanEnd(long trash, long process) {
        // The view calls this when its clean finishes. It is passed on only if a callback was set
        // and is still reachable.
        if (callbackRef != null) {
            CleanPresenterCallback ref = callbackRef.get();
            if (ref != null) {
                ref.onCleanEnd(trash, process);
            }
        }
    }

    /**
     * This sets no timer and resets no sizes. checkScanEnd still needs trashScanTimeUp, which is
     * set only by the timer that doTrashScan arms.
     */
    public void doProcessScan() {
        CleanServiceConnectionMgr.INSTANCE.setFrom(contextRef.get(), "entrance_selection", from);
        CleanServiceConnectionMgr.INSTANCE.scanProcess(contextRef.get(), "entrance_selection", processScanCallback);
    }

    public void doTrashScan() {
        // The time-up flag and both sizes are reset so that totals from an earlier run cannot
        // reach checkScanEnd. trashScanDone and processScanDone are not reset here; they depend on
        // the service's start callbacks.
        trashScanTimeUp = false;
        trashSize = 0;
        processSize = 0;
        CleanServiceConnectionMgr.INSTANCE.setFrom(contextRef.get(), "entrance_selection", from);
        CleanServiceConnectionMgr.INSTANCE.scanTrash(contextRef.get(), "entrance_selection", trashScanCallback);
        // TrashScanTimeoutTask fires after five seconds, so the scan cannot end sooner than that
        // after it starts.
        new Timer().schedule(new TrashScanTimeoutTask(this), 5000L);
    }

    public int getVisibleState() {
        return view.getVisibility();
    }

    /**
     * 返回 Trash 扫描是否还在进行。
     *
     * @return true 扫描进行中；false 扫描结束。
     */
    public boolean isTrashScaning() {
        return view.isTrashScaning();
    }

    /**
     * 设置回报 Callback，CleanScanView 控制逻辑执行时需要回报。
     *
     * @param callback 回报接口。
     */
    public void setCallback(CleanPresenterCallback callback) {
        callbackRef = new WeakReference<CleanPresenterCallback>(callback);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 启动 Process 清理流程。
     */
    private void startProcessClean() {
        CleanServiceConnectionMgr.INSTANCE.setFrom(contextRef.get(), "entrance_selection", from);
        CleanServiceConnectionMgr.INSTANCE.cleanProcess(contextRef.get(), "entrance_selection", processCleanCallback);
    }

    /**
     * 启动 Trash 清理流程。
     */
    private void startTrashClean() {
        cleanTimeUp = false;
        CleanServiceConnectionMgr.INSTANCE.setFrom(contextRef.get(), "entrance_selection", from);
        CleanServiceConnectionMgr.INSTANCE.cleanTrash(contextRef.get(), "entrance_selection", trashCleanCallback);
        // The clean likewise ends no sooner than three seconds after it starts, and cleanTimeUp is
        // reset to false when each clean starts.
        new Timer().schedule(new CleanTimeoutTask(this), 3000L);
    }

    /**
     * 检查整个清理流程 Trash Process 是否完成。
     * 清理流程包括 UI 表现层完成、Trash实际清理完成、Process实际清理完成。
     */
    void checkCleanEnd() {
        // The timer and both clean observers call this in whatever order they arrive. The caller
        // that finds all three flags true passes the current sizes to the view.
        if (cleanTimeUp && trashCleanDone && processCleanDone) {
            view.onCleanEnd(trashSize, processSize);
        }
    }

    /**
     * 检查整个扫描流程 Trash Process 是否完成。
     * 扫描流程包括 UI 表现层完成、Trash实际扫描完成、Process实际扫描完成。
     * 扫描完成后通知 view；0 垃圾的情况改为回报 callback。
     */
    void checkScanEnd() {
        if (trashScanTimeUp && trashScanDone && processScanDone) {
            // A zero total means nothing was found, so the callback is told on the UI thread
            // instead of calling view.onScanEnd. For example, trashSize 0 and processSize 2048
            // still go to view.onScanEnd.
            if (trashSize + processSize == 0) {
                if (callbackRef != null) {
                    postToUiThread(new NoTrashEndNotifier(this));
                }
            } else {
                view.onScanEnd();
            }
        }
    }

    /**
     * Async to be run on UI thread. 在UI线程回报指定 Runnable。
     *
     * @param r Runnable.
     */
    private void postToUiThread(Runnable r) {
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        // Only an Activity context can post. With any other context, or once the context has been
        // collected, the runnable is dropped.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(r);
        }
    }

    /**
     * 用于回报清理状态的接口
     * #onCleanEnd {@link CleanScanView.CleanCallback#onCleanEnd(long, long)} 清理完成 {@link CleanScanView#onCleanEnd(long, long)}
     * #onScanEndNoTrash {@link CleanScanPresenter#checkScanEnd()} 扫描到无垃圾结果
     * #onScanError 垃圾扫描出错
     */
    public interface CleanPresenterCallback {
        public void onCleanEnd(long trash, long process);

        public void onScanEndNoTrash();

        public void onScanError();
    }

}
