/*
 * Frame layout that shows the scan score. Each of its package methods wraps a small Runnable and
 * posts it to the hosting Activity's UI thread, so callers on any thread can change the image,
 * animation and text.
 */
package com.baidu.roo.liboptmize.scanscore;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.roo.liboptmize.R;

public class ScoreView extends FrameLayout {
    ImageView scanAnim;
    TextView totalScore;
    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires the view's context to be an Activity; any other context makes this cast throw.
     */
    void runOnUi(Runnable runnable) {
        ((Activity) getContext()).runOnUiThread(runnable);
    }

    void startScanAnim(){
        runOnUi(new StartAnimRunnable(this));
    }

    void updateScanImage() {
        runOnUi(new ScoreImageRunnable(this));
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children stay null until inflation finishes, so the runnables must not run before
        // then.
        scanAnim = (ImageView) findViewById(R.id.scan_anim);
        totalScore = (TextView) findViewById(R.id.total_score);
    }

    void showScanComplete() {
        runOnUi(new ScanCompleteRunnable(this));
    }

    void setScoreText(int score) {
        runOnUi(new ScoreTextRunnable(this, score));
    }

}
