/*
 * Single shared holder of the scan score, which starts at 100 and drives a weakly held ScoreView.
 * A drop updates the text and the scanning image. A rise or zero change shows the finished image
 * and posts a risk-result event. Every method skips view work when no view is attached or it was
 * collected.
 */
package com.baidu.roo.liboptmize.scanscore;

import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public enum  TotalSocrePresenter {
    instance;
    public int score = 100;
    /**
     * Held weakly, so the enum singleton does not keep the view from being collected.
     */
    WeakReference<ScoreView> scoreViewWeakReference;
    public void attachView(ScoreView view) {
        scoreViewWeakReference = new WeakReference<>(view);
    }

    public void finishScan() {
        ScoreView view;
        if (scoreViewWeakReference != null) {
            view = scoreViewWeakReference.get();
            if (view != null) {
                view.showScanComplete();
            }
        }
    }

    public void scoreChange(int difference) {
        // Only the upper bound is clamped, so 90 + 20 gives 110, which is stored as 100.
        score += difference;
        if (score > 100) {
            score = 100;
        }
        ScoreView view;
        if (scoreViewWeakReference != null) {
            view = scoreViewWeakReference.get();
            if (view != null) {
                view.setScoreText(score);
                if (difference < 0) {
                    view.updateScanImage();
                } else {
                    // A zero difference also lands here; the event flag is true while the score is
                    // under 100.
                    view.showScanComplete();
                    EventBus.getDefault().post(new EvaluateActivity.RiskResultEvent(score < 100));
                }
            }
        }
    }



    public void scoreFull() {
        score = 100;
        // Adds 100 to 100, clamps back to 100 and posts a no-risk event; the view then gets the
        // complete state again below.
        scoreChange(score);
        // Like the other methods, this skips a missing or cleared view.
        ScoreView view = scoreViewWeakReference != null ? scoreViewWeakReference.get() : null;
        if (view != null) {
            view.showScanComplete();
        }
    }

    public void startScan() {
        ScoreView view;
        if (scoreViewWeakReference != null) {
            view = scoreViewWeakReference.get();
            if (view != null) {
                view.updateScanImage();
                view.startScanAnim();
            }
        }
    }

}
