/*
 * A button that scales up by 1.1 when it gains focus and back down when it loses focus. The focus
 * listener is installed on attach only when no other listener is set, and on detach it is removed
 * if it is still the one installed here. The first attach divides the scale by 1.1, so the button
 * rests at about 0.909 unfocused and about 1.0 focused.
 */
package com.baidu.libavp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.baidu.libavp.R;

public class FocusButton extends Button {
    Animation bigScaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.big_scale_anim);
    Animation smallScaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.small_scale_anim);
    private OnFocusChangeListener scaleListener;
    private boolean restScaleApplied;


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

    private void setupFocusListener() {
        scaleListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears any running view animation first so that it does not override the scale
                // set below.
                if (getAnimation() != null) {
                    clearAnimation();
                }
                if (hasFocus) {
                    // Starting from 0.909, focus gives 1.0 and blur returns 0.909. The X scale is
                    // computed from the Y scale too, so both axes follow Y.
                    setScaleX(getScaleY() * 1.1f);
                    setScaleY(getScaleY() * 1.1f);
                } else {
                    setScaleX(getScaleY() / 1.1f);
                    setScaleY(getScaleY() / 1.1f);
                }

            }
        };
        setOnFocusChangeListener(scaleListener);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getOnFocusChangeListener() == null) {
            setupFocusListener();
        }
        // Shrinks by 1.1 on the first attach only, so repeated attach and detach cycles keep the
        // same unfocused scale.
        if (!restScaleApplied) {
            restScaleApplied = true;
            setScaleX(getScaleX() / 1.1f);
            setScaleY(getScaleY() / 1.1f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A listener set by other code is left in place. Once this one is removed, the next attach
        // installs a new one.
        if (scaleListener != null && getOnFocusChangeListener() == scaleListener) {
            setOnFocusChangeListener(null);
        }
    }
}
