/*
 * A step in the ordered process chain, bound weakly to one item view. work marks the view started,
 * then sleeps 600 ms so each linked step stays visible. onFinish marks the view finished. Risk
 * events of the optevent and clearevent types become scoreup FixEvents on the controller's
 * emitter; other types go to the base class. Every view method does nothing when no view is bound
 * or the view has been collected.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.view.View;

import com.baidu.roo.liboptmize.checkbehavior.InOrderProc;
import com.baidu.roo.liboptmize.checkbehavior.RiskEvent;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class RestoreDisplay extends InOrderProc {

    /**
     * Weak, so a finished activity's views can be collected; the regulation display created in
     * init is never bound.
     */
    WeakReference<OptimizeItemView> itemViewRef;

    void bindView(OptimizeItemView view) {
        this.itemViewRef = new WeakReference<OptimizeItemView>(view);
    }

    @Override
    protected void work() {
        // The unbound regulation display returns here, skipping the 600 ms pause.
        if (itemViewRef == null) return;
        OptimizeItemView view = itemViewRef.get();
        if (view != null) view.start();
        try {
            // Interruption cuts the pause short and is swallowed, so the step still completes.
            Thread.sleep(600);
        } catch (InterruptedException e) {
        }
    }

    @Override
    protected void onFinish() {
        if (itemViewRef == null || itemViewRef.get() == null) return;
        itemViewRef.get().finish();
    }

    @Override
    protected void onReset() {

    }

    @Override
    public void onSubscribe(Disposable e) {

    }

    @Override
    public void onNext(RiskEvent riskEvent) {
        // Both event types forward the event's score as a scoreup FixEvent.
        if (riskEvent.type == RiskEvent.eventtype.optevent) {
//            通知一键优化
            OptimizeController.instance.emitter.onNext(new FixEvent(riskEvent.score));
        } else if (riskEvent.type == RiskEvent.eventtype.clearevent) {
//            通知一键优化
            OptimizeController.instance.emitter.onNext(new FixEvent(riskEvent.score));
        } else {
            super.onNext(riskEvent);
        }
    }

    void hideView() {
        if (itemViewRef == null || itemViewRef.get() == null) return;
        itemViewRef.get().setVisibility(View.GONE);
    }

    void updateText(String updateText) {
        if (itemViewRef == null || itemViewRef.get() == null) return;
        itemViewRef.get().changeText(updateText);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete() {

    }

}
