/*
 * Display step that observes a CheckPoint and links into a chain through setSuffix. Its start
 * blocks in postStart until the matching finish event arrives on the main thread, then finishes
 * itself, and postFinish starts the next step or, at the chain's end, calls the container's
 * endDisplay. A start event clears the signal so the step can wait again on a later run.
 */
package com.baidu.roo.liboptmize.checkbehavior;

import com.baidu.common.log.BDLog;

import io.reactivex.Observer;

public abstract class InOrderProc extends ManagedProc implements Observer<RiskEvent> {

    private boolean finishedSignal;
    private InOrderProc suffix;
    private boolean working=false;

    public boolean betweenWorking(){
        // True from onStart until finish; reset and postFinish also clear the working flag.
        return working && !finished ;
    }
    @Override
    public final void cancel() {
        canceled=true;
        finished = false;
        onCancel();
    }

    protected abstract void onCancel();

    @Override
    protected final void onStart() {
        working=true;
    }

    @Override
    protected final void postFinish() {
        working =false;
        // isInterrupted reads the calling thread's interrupt flag without clearing it.
        if(Thread.currentThread().isInterrupted()){
            //中断，则不做往下加载的动作
            return;
        }
        if (suffix == null) {
            TaskContainer.instance.callback.endDisplay();
        } else {
            suffix.start();
        }

    }

    @Override
    protected final void postStart() throws InterruptedException {
        BDLog.i("dove","InOrderProc postStart");
        if(canceled){
            //取消，则不做往下加载的动作
            BDLog.i("dove","InOrderProc postStart canceled");
            return;
        }
        // The flag is checked under the lock that onNext sets it under, so a finish event that
        // comes before wait() is not lost.
        synchronized (this) {
            while (!finishedSignal) {
                wait();
            }
        }
        finish();
    }

    public void reset() {
        working=false;
        canceled =false;
        finished =false;
        onReset();
    }

    protected abstract void onReset();


    /**
     * 该方法可以连接 InOrderProc
     * 当对象调用onFinish之后，
     * 会通知后续的process来开始(suffix.start())工作。
     */
    public void setSuffix(InOrderProc suffix) {
        this.suffix = suffix;
    }

    @Override
    public void onNext(RiskEvent event) {
        if (event.type == RiskEvent.eventtype.finishevent) {
            synchronized (this) {
                finishedSignal = true;
                this.notify();
            }
        } else if (event.type == RiskEvent.eventtype.startevent) {
            // Lets a restarted scan make this step wait for its next finish event instead of
            // passing straight through.
            finishedSignal = false;
        }
    }
}
