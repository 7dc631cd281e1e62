/*
 * Holds one scan's risk score and fans RiskEvents out to every subscriber. Each subscribe2 call
 * adds an emitter through EmitterSubscriber, and observers receive events on the Android main
 * thread. The scan task and any repair task attached to it share one instance, so scans raise the
 * score and repairs lower or clear it.
 */
package com.baidu.roo.liboptmize.checkbehavior;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class CheckPoint {
    /**
     * 被监听事件
     */
    List<ObservableEmitter<RiskEvent>> emitters = new ArrayList();
    private Observable<RiskEvent> observable;
    public boolean risk;
    public int cutPoint;

    public CheckPoint() {
        observable = Observable.create(new EmitterSubscriber(this));

    }

    /**
     * 向事件源添加观察者，事件在主线程中分发
     */
    void subscribe2(Observer<RiskEvent> observer) {
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 向所有保持了事件源的对象发送事件
     */
    void dispatch(RiskEvent event) {
        // Only positive risk scores count: risk(10) then risk(5) leaves cutPoint at 15 and sends
        // two events, while a score of 0 changes nothing.
        if (event.type == RiskEvent.eventtype.riskevent && event.score > 0) {
            cutPoint += event.score;
            risk = true;
            for (ObservableEmitter<RiskEvent> em : emitters) {
                em.onNext(event);
            }
        }
    }

    void notifyFinish() {
        for (ObservableEmitter<RiskEvent> em : emitters) {
            em.onNext(new RiskEvent(RiskEvent.eventtype.finishevent));
        }
    }

    void notifyStart() {
        for (ObservableEmitter<RiskEvent> em : emitters) {
            em.onNext(new RiskEvent(RiskEvent.eventtype.startevent));
        }
    }

    /**
     * 用于修复后执行的动作
     */
    void clearRisk() {
        if (!risk) {
            return;
        }
        // The event carries the score being cleared, read before cutPoint is zeroed.
        RiskEvent event = new RiskEvent(cutPoint, RiskEvent.eventtype.clearevent);
        cutPoint = 0;
        risk = false;
        for (ObservableEmitter<RiskEvent> em : emitters) {
            em.onNext(event);
        }
    }

    /**
     * 部分恢复，实际操作是，计算
     * 还剩余多少risk，并通知观察者
     */
    void partialRecover(int cutPoint) {
        if (!risk) {
            return;
        }

        if (cutPoint == 0) {
            clearRisk();
            return;
        }
        // The event carries the drop, not the remainder: with cutPoint 30 and an argument of 10 it
        // sends 20 and keeps 10, and risk stays true.
        RiskEvent event = new RiskEvent(this.cutPoint - cutPoint, RiskEvent.eventtype.optevent);
        this.cutPoint = cutPoint;
        for (ObservableEmitter<RiskEvent> em : emitters) {
            em.onNext(event);
        }
    }

    /**
     * 清零分数
     */
    void resetCutPoint() {
        cutPoint = 0;
    }

}
