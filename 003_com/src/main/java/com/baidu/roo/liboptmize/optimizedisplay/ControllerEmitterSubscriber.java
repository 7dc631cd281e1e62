/*
 * Hands the emitter of a newly subscribed FixEvent observable to the controller, so other code,
 * such as the worker thread, can push events through controller.emitter.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ControllerEmitterSubscriber implements ObservableOnSubscribe<FixEvent> {
    final OptimizeController controller;

    ControllerEmitterSubscriber(OptimizeController controller) {
        this.controller = controller;
    }

    @Override
    public void subscribe(ObservableEmitter<FixEvent> e) throws Exception {
        controller.emitter = e;
    }
}
