/*
 * Row view for one optimization item. When attached, it shows its status text from the registry
 * and registers with OptimizeController, which binds it to a RestoreDisplay. start, finish and
 * changeText post their work to the UI thread, so worker threads may call them.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.roo.liboptmize.R;

public class OptimizeItemView extends LinearLayout {
    public OptimizeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeText(final String text) {
        // A null text leaves the current text unchanged.
        if (text == null) return;
        runOnUi(new SetIndicatorTextTask(this, text));
    }

    public void start() {
        runOnUi(new StartIndicatorAnimationTask(this));
    }

    public void finish() {
        runOnUi(new FinishIndicatorTask(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextView descriptionView = findViewById(R.id.indicator);
        descriptionView.setText(OptimizeItemRegistry.statusTexts.get(getId()));
        // Registration can trigger restoreConduct once the last item view has attached.
        OptimizeController.instance.register(this);
    }

    /**
     * The context must be an Activity; any other context makes this cast throw ClassCastException.
     */
    void runOnUi(Runnable runnable) {
        ((Activity) getContext()).runOnUiThread(runnable);
    }
}
