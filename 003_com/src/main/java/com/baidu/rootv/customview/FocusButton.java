package com.baidu.rootv.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.baidu.rootv.R;

public class FocusButton extends Button{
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

    private void attachFocusListener() {
        scaleListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears any running view animation so it cannot override the scale set below.
                if (getAnimation() != null) {
                    clearAnimation();
                }
                // X is derived from getScaleY so both axes stay equal even if X drifted. From the
                // 1/1.1 rest scale, focus gives 1.0 and blur returns to about 0.909.
                if (hasFocus) {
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
        if (getOnFocusChangeListener()==null){
            attachFocusListener();
        }

        // The rest state is shrunk so that focus scales back to full size. This divides only on
        // the first attach, so a detach and reattach keeps the same rest scale.
        if (!restScaleApplied) {
            restScaleApplied = true;
            setScaleX(getScaleX() / 1.1f);
            setScaleY(getScaleY() / 1.1f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes only the scaling listener, leaving a caller's in place, so a reattach installs the
        // scaling listener afresh.
        if (scaleListener!=null && getOnFocusChangeListener()==scaleListener){
            setOnFocusChangeListener(null);
        }
    }
}
