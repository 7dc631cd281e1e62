/*
 * Round score view that observes FixEvents delivered on the main thread. A start event begins the
 * scan animation and hint and sets scanning. A finish event stops the animation and shows the
 * completed state. A scoreup event shows the presenter's total score while scanning, and otherwise
 * posts a score update built from the old text. Every visual change goes through runOnUi.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.common.log.BDLog;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class OptimizeView extends FrameLayout implements Observer<FixEvent> {

    ImageView rotaterView;
    TextView bigScore;

    /**
     * Set by start events and cleared by finish events; it decides how scoreup events are shown.
     */
    boolean scanning;

    public OptimizeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given score, capped at 100.
     */
    public void changeScore(int score) {
        // Example: 120 is shown as 100, while 85 passes through unchanged.
        if (score > 100) score = 100;
        runOnUi(new ScoreTextUpdateTask(this, score));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up only after inflation; they stay null until then.
        rotaterView = (ImageView) findViewById(R.id.rotater);
        bigScore = (TextView) findViewById(R.id.big_score);
    }

    public void stopScanAnim() {
        runOnUi(new ClearScanAnimationTask(this));
    }

    private void startScanAnim() {
        runOnUi(new ScanningStateApplier(this));
    }

    void runOnUi(Runnable runnable) {
        ((Activity) getContext()).runOnUiThread(runnable);
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(FixEvent fixEvent) {
        if (fixEvent.type == FixEvent.eventType.start) {// start
            startScanAnim();
            scanning = true;
            showScanningHint();
        } else if (fixEvent.type == FixEvent.eventType.finish) {// finish
            stopScanAnim();
            scanning = false;
            showFinishState();
        } else {
            BDLog.i("dove", "fix " + fixEvent.score);
            // The displayed text is captured before the update is posted, so the task gets the
            // score as it was before this event.
            String oldScoreStr = bigScore.getText().toString();
            if (scanning) {
                changeScore(TotalSocrePresenter.instance.score);
            } else {
                // Outside a scan, the score change is posted to the UI thread and the completed
                // state is reapplied.
                runOnUi(new ScoreEventPostTask(this, oldScoreStr, fixEvent));
                showFinishState();
            }
        }
    }

    private void showScanningHint() {
        runOnUi(new StartScanAnimationTask(this));
    }

    private void showFinishState() {
        runOnUi(new CompleteStateApplier(this));
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

}
