/*
 * Timer callback that, if its process has not finished, puts in default results through useDefault
 * and then finishes it.
 */
package com.baidu.roo.liboptmize.checkbehavior;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final FiniteProc proc;

    TimeoutTask(FiniteProc process) {
        this.proc = process;
    }

    @Override
    public void run() {
        if (!proc.alreadyFinished()) {
            //查询alreadyFinished为false之后，
            //执行useDefault之前，任务可能已经结束，
            //因此要求useDefault要自保
            proc.useDefault();
            // finish checks the finished flag under its lock, so racing a normal finish runs
            // onFinish only once.
            proc.finish();
        }
    }
}
