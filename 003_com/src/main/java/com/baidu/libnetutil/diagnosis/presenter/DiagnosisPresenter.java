/*
 * Owns the state of one diagnosis pass and the threads that fill it. start resets stateCode,
 * starts the first view animation and runs DiagnosisCheckTask through ThreadManager. The view
 * reports each finished animation turn through animEnd, and NetworkInfoUtil reports probe results
 * through onNetworkAvailable. The check thread and the step tasks read and write the
 * package-private fields directly.
 */
package com.baidu.libnetutil.diagnosis.presenter;

import android.os.Handler;

import com.baidu.common.network.NetworkInfoUtil;
import com.baidu.common.thread.ThreadManager;
import com.baidu.libnetutil.diagnosis.DiagnosisAdvices;
import com.baidu.libnetutil.diagnosis.DiagnosisStateCode;
import com.baidu.libnetutil.diagnosis.util.PingRunnableUtil;
import com.baidu.libnetutil.diagnosis.view.DiagnosisView;
import com.baidu.report.ReportHelp;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * 诊断模型控制器，与DiagnosisView相匹配
 */
public class DiagnosisPresenter<T extends DiagnosisView> implements NetworkInfoUtil.CallBack, DiagnosisView.AnimCallback {
    NetworkInfoUtil networkInfoUtil;
    /**
     * Bits: 0x1 router, 0x2 internet, 0x4 ping, 0x8 resource, 0x10 DNS and 0x20 Wi-Fi. They are
     * written from the check thread, the main thread and callbacks.
     */
    volatile DiagnosisStateCode stateCode;
    Runnable pingRunnable;
    Future<?> pingFuture;
    /**
     * Monitor that the check thread waits on and that each posted step task notifies.
     */
    final Object lock;
    /**
     * Weak, so the presenter does not keep the view alive; callers check it for null.
     */
    WeakReference<T> viewRef;
    /**
     * Created with no looper argument, so it posts to the thread that builds the presenter, which
     * is the activity's main thread.
     */
    Handler handler;
    private Future<?> taskFuture;
    private Runnable checkTask;
    boolean notFakeDns;
    private Future<?> dnsFuture;

    public DiagnosisPresenter(T view) {
        stateCode = new DiagnosisStateCode();
        networkInfoUtil = new NetworkInfoUtil();
        pingRunnable = new PingRunnableUtil(stateCode);
        handler = new Handler();
        lock = new Object();
        notFakeDns = true;
        checkTask = new DiagnosisCheckTask(this);
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void animEnd() {
        // The check loops wait for this flag before each step.
        stateCode.setViewRotateState(true);
    }

    public void closeAdvicesWindow() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().closeAdvicesWindow();
        }
    }

    public boolean isAdvicesWindowVisible() {
        if (viewRef != null && viewRef.get() != null) {
            return viewRef.get().getAdvicesWindowShow();
        }
        return false;
    }

    public boolean isCheckFinish() {
        return viewRef == null || viewRef.get() == null || stateCode.checkLogicalState(0x40) || viewRef.get().isFinishCheck();
    }

    @Override
    public void onNetworkAvailable(int id, boolean netState) {
        switch (id) {
            case 1:
                stateCode.setLogicalState(0x2, netState);
                break;
            case 2:
                stateCode.setLogicalState(0x8, netState);
                break;
            default:
                break;
        }
    }

    /**
     * The callback is set and the bits are reset before the thread starts, so the first loop sees
     * no stale bits.
     */
    public void start() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().setAnimCallBack(this);
            stateCode.reset();
            viewRef.get().setStartAnim(DiagnosisView.State.CHECK_CONN_ROUTER);
            taskFuture = ThreadManager.instance.start(checkTask);
        }
    }

    public void stop() {
        if (taskFuture != null) {
            ThreadManager.instance.stop(taskFuture);
        }
        if (pingFuture != null) {
            ThreadManager.instance.stop(pingFuture);
        }
        if (networkInfoUtil != null) {
            networkInfoUtil.stop();
        }

        if (dnsFuture != null) {
            ThreadManager.instance.stop(dnsFuture);
        }
    }

    /**
     * Called from the check thread or from a failing step task; both routes post the view update
     * to the handler.
     */
    void dispatchResult(DiagnosisStateCode stateCode) {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }

        Set<String> diagnosisResult = DiagnosisAdvices.isSafe(stateCode);
        if (diagnosisResult.isEmpty()) {
            handler.post(new AllRightTask(this));
        } else {
            handler.post(new AdvicesTask(this, diagnosisResult));
        }
        reportNetTime(diagnosisResult);
    }

    private void reportNetTime(Set<String> diagnosisResult) {
        ReportHelp.INSTANCE.reportDiaNetTime();
    }
}
