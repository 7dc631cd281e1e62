/*
 * Runs once per subscription to a CheckPoint's observable and stores the new emitter, so later
 * dispatch, start and finish calls reach that observer.
 */
package com.baidu.roo.liboptmize.checkbehavior;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class EmitterSubscriber implements ObservableOnSubscribe<RiskEvent> {
    final CheckPoint checkPoint;

    EmitterSubscriber(CheckPoint checkPoint) {
        this.checkPoint = checkPoint;
    }

    @Override
    public void subscribe(ObservableEmitter<RiskEvent> emitter) throws Exception {
        checkPoint.emitters.add(emitter);
    }
}
