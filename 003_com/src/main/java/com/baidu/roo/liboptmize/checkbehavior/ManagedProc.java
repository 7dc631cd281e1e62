package com.baidu.roo.liboptmize.checkbehavior;

import com.baidu.common.log.BDLog;

/**
 * 被管理的进程，管理者方法禁止继承。【该类的方法与子类方法互斥】
 * <p/>
 * 主要思想：
 * 框架规定了进程的开始(START)、中间过程(INER)、结束(FINISH)三部分,
 * 子类需要实现(START)、(INER)、(FINISH)，(INER)其实主要就是(POSTSTART)部分。
 */

abstract public class ManagedProc {
    private long startTime;//程序开始时间，finish后变为耗时，用来大概估算这段程序的运行时间，对结果反映没有影响
    protected volatile boolean canceled = false;
    volatile boolean finished = false;

    /**
     * 通知该对象已经完成了查询风险的工作
     */
    public final void finish() {
        // postFinish stays outside the lock: an InOrderProc's runs the rest of its chain, while
        // onNext takes this lock on the main thread.
        synchronized (this) {
            if(finished){
                // 防止多点调用
                return;
            }
            startTime = System.currentTimeMillis() - startTime;
            onFinish();
            finished = true;
        }
        postFinish();
    }

    /**
     * 判断是否完成
     */
    protected final boolean alreadyFinished() {
        return finished;
    }

    /**
     * 开始检测
     */
    public final void start() {
        BDLog.i("dove","start");
        finished = false;
        canceled=false;
        startTime = System.currentTimeMillis();
        onStart();
        try {
            work();
            postStart();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在onStart之后执行，用于实现过程的主体
     *
     * @throws InterruptedException 如果工人进程被停止时会抛出该异常，所以在
     * 运行中，如果执行起来耗费的时间比较长，一定需要随时判断canceled
     * 的布尔值，判断是否不在需要工作，如果不需要工作，就应该手动结束运行，
     * 不然会浪费CPU资源
     */
    protected abstract void work() throws InterruptedException;

    /**
     * work执行之后执行
     */
    protected abstract void postStart() throws InterruptedException;

    /**
     * 在finish中、onFinish之后执行
     */
    protected abstract void postFinish();

    /**
     * 当检测完毕时执行该方法
     */
    protected abstract void onFinish();

    /**
     * 当检测开始时执行该方法
     */
    protected abstract void onStart();

    /**
     * 当检测提前终止执行的放法，不会执行post相关方法
     */
    public abstract void cancel();

    public final long getTakeTime() {
        return startTime;
    }
}
