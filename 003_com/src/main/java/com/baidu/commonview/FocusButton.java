/*
 * Button that, while attached to a window, installs a FocusScaleListener as its focus-change
 * listener unless one is already set, and removes it again on detach.
 */
package com.baidu.commonview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class FocusButton extends Button {
    public FocusButton(Context context) {
        super(context);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This constructor needs API 21 (Lollipop), where the four-argument Button constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FocusButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void attachFocusListener() {
        this.setOnFocusChangeListener(new FocusScaleListener(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A listener set before attach is kept; only an empty slot gets the scale listener.
        if (this.getOnFocusChangeListener() == null) {
            attachFocusListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a FocusScaleListener is cleared, so a caller's own listener survives detach, and
        // the next attach installs a fresh scale listener.
        if (this.getOnFocusChangeListener() instanceof FocusScaleListener) {
            this.setOnFocusChangeListener(null);
        }
    }
}
