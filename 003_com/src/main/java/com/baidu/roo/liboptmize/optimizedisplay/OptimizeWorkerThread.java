/*
 * Background thread that runs one optimize pass. It notifies the callback and emits a start event,
 * then runs the controller's regulation. It then emits a finish event and reports the global total
 * score.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import com.baidu.roo.liboptmize.checkbehavior.StoppableThread;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

class OptimizeWorkerThread extends StoppableThread {
    final OptimizeController controller;

    OptimizeWorkerThread(OptimizeController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // controller.emitter is assigned by ControllerEmitterSubscriber when the observable is
        // subscribed; it must be non-null before the start event below.
        if(controller.weakCallback!=null&&controller.weakCallback.get()!=null){
            controller.weakCallback.get().onOptimizeStart();
        }

        /**
         * 首先发射一个开始，通知UI进入启动界面
         */
        controller.emitter.onNext(new FixEvent(FixEvent.eventType.start));
        controller.regulation.start();

        // The check runs after regulation.start() returns, so a cancellation skips both the finish
        // event and the finish callback.
        if (this.canceled)
            return;

        /**
         * UI进入完成界面
         */
        controller.emitter.onNext(new FixEvent(FixEvent.eventType.finish));

        if(controller.weakCallback!=null&&controller.weakCallback.get()!=null){
            controller.weakCallback.get().onOptimizeFinish(TotalSocrePresenter.instance.score);
        }
    }
}
