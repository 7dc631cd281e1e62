/*
 * Controls one check item's display within an in-order sequence. work puts the bound CheckView
 * into its start state and plays the text source, onFinish shows the outcome and onReset clears
 * it. As an RxJava Observer it takes RiskEvent values: a risk event stores a ScoreRollbackAction
 * for onFinish to run, opt and clear events change the total score at once, and other types are
 * passed to InOrderProc, a start event first dropping any stored risk.
 */
package com.baidu.roo.liboptmize.checkitem;

import com.baidu.common.log.BDLog;
import com.baidu.roo.liboptmize.checkbehavior.InOrderProc;
import com.baidu.roo.liboptmize.checkbehavior.RiskEvent;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * 各个风险的扫描条的显示顺序
 *
 */

public class ScanDisplay extends InOrderProc implements Observer<RiskEvent> {
    /**
     * A weak reference, so this display does not keep a removed view alive; each use checks get()
     * for null.
     */
    WeakReference<CheckView> viewRef; // entry对应的view
    Runnable finishAction;
    private TextSource textSource;

    /**
     *  收到复位命令
     */
    @Override
    protected void onReset() {
        BDLog.i("dove", "ScanDisplay onReset");
        CheckView view;
        if (viewRef != null && (view = viewRef.get()) != null) {
            view.showEmpty();
        }
    }

    public void setTextSource(TextSource textSource) {
        this.textSource = textSource;
    }

    /**
     *  待扫描条加入
     */
    public void setView(CheckView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    protected void work() throws InterruptedException {
        // The field is copied to a local so a concurrent setView cannot swap the reference between
        // the null check and get().
        WeakReference<CheckView> viewRef = this.viewRef;
        CheckView view;
        if (viewRef != null && (view = viewRef.get()) != null) {
            // 设置当前图标为开始状态
            view.showStart();
        }
        // showText blocks this thread until its whole text sequence has played.
        if (textSource != null) {
            textSource.showText();
        }
    }

    @Override
    public void onFinish() {
        // No stored risk means a safe result. A stored risk first runs its rollback and then shows
        // the risk result, so a risk event with score 10 leads to scoreChange(-10).
        if (finishAction == null) {
            CheckView view;
            if (viewRef != null && (view = viewRef.get()) != null) {
                view.showSafe();
            }
        } else {
            finishAction.run();
            CheckView view;
            if (viewRef != null && (view = viewRef.get()) != null) {
                view.showResult();
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(RiskEvent data) {
        if (data.type == RiskEvent.eventtype.riskevent) {
            BDLog.i("dove", "risk xx " + data.score);
             // Only the latest risk event before finish is kept; a later risk event replaces an
             // earlier one.
             finishAction = new ScoreRollbackAction(this, data);
        } else if (data.type == RiskEvent.eventtype.optevent) {
            BDLog.i("dove", "risk opt " + data.score);
            TotalSocrePresenter.instance.scoreChange(data.score);
        } else if (data.type == RiskEvent.eventtype.clearevent) {
            BDLog.i("dove", "risk clear " + data.score);
            TotalSocrePresenter.instance.scoreChange(data.score);
            CheckView view;
            if (viewRef != null && (view = viewRef.get()) != null) {
                view.showSafe();
            }
        } else {
            // A start event clears any risk left from the previous run before InOrderProc handles
            // it, so each new scan starts out safe.
            if (data.type == RiskEvent.eventtype.startevent) {
                finishAction = null;
            }
            super.onNext(data);
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onCancel() {

    }

}
