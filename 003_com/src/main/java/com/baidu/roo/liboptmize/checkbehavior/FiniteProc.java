/*
 * Managed process tied to a CheckPoint, with an optional timeout. Starting sends a start event
 * and, for a non-zero timeout, arms a Timer whose TimeoutTask calls useDefault and finish if the
 * work has not finished. Finishing sends the finish event that releases the waiting display
 * process. bindRelated must be called before start.
 */
package com.baidu.roo.liboptmize.checkbehavior;

import java.util.Timer;

/**
 * 限时处理器，可以设置超时时间，到点后如果process还没有结束，强制结束
 */
public abstract class FiniteProc extends ManagedProc {
    protected CheckPoint related;
    int timeOut;
    Timer timer;


    /**
     * 完成检测
     */
    @Override
    protected final void onFinish() {
        related.notifyFinish();
    }

    @Override
    protected abstract void postFinish();

    /**
     * 单位为毫秒，用于设定任务的超时时间
     */
    public void setTimeOut(int millis) {
        timeOut = millis;
    }

    @Override
    protected final void onStart() {
        related.notifyStart();
        if (this.timeOut == 0) {
            // 不设定超时时间
            return;
        }
        timer = new Timer();
        timer.schedule(new TimeoutTask(this), timeOut);
    }

    @Override
    protected abstract void postStart() throws InterruptedException;

    protected abstract void useDefault();

    void bindRelated(CheckPoint checkPoint) {
        this.related = checkPoint;
    }

    /**
     * 取消进程的执行
     */
    @Override
    public final void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        finished = false;
        onCancel();
    }

    protected abstract void onCancel();

    void resetCheckpoint() {
        related.resetCutPoint();
    }
}
