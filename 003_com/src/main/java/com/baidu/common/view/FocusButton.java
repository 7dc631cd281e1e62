/*
 * A Button that grows to 1.1 scale when it gains focus and returns to 1 when it loses focus. It
 * uses a focus listener that it installs on attach only if no other listener is set. It keeps a
 * reference to that listener so that on detach it removes only its own default and leaves a
 * caller's listener in place.
 */
package com.baidu.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class FocusButton extends Button {
    private OnFocusChangeListener mDefaultFocusListener;

    public FocusButton(Context context) {
        super(context);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FocusButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void attachFocusListener() {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Any view Animation still set is cleared before the property animator starts the
                // scale change.
                if (FocusButton.this.getAnimation() != null) {
                    FocusButton.this.clearAnimation();
                }
                if (b) {
                    FocusButton.this.animate().scaleX(1.1f).scaleY(1.1f).start();
                } else {
                    FocusButton.this.animate().scaleX(1).scaleY(1).start();
                }
            }
        });
        // The listener is read back through the getter so the stored reference is the exact object
        // the view holds; onDetachedFromWindow compares against it by identity.
        mDefaultFocusListener = getOnFocusChangeListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A listener set by the caller is never overwritten, so the scaling applies only when
        // nothing else listens.
        if (getOnFocusChangeListener() == null) {
            attachFocusListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the default listener on detach lets the next attach install the default again.
        if (getOnFocusChangeListener() != null && getOnFocusChangeListener() == mDefaultFocusListener) {
            this.setOnFocusChangeListener(null);
        }
    }
}
