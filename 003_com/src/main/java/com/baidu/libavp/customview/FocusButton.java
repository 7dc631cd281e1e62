package com.baidu.libavp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.baidu.libavp.R;

/**
 * Button that grows by 1.1 while focused and shrinks back when it loses focus.
 */
public class FocusButton extends Button {
    /**
     * Both animations are loaded but never started here.
     */
    Animation bigScaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.big_scale_anim);
    Animation smallScaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.small_scale_anim);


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
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getAnimation() != null) {
                    clearAnimation();
                }
                if (hasFocus) {
                    // X is taken from the Y scale so both axes stay equal. At scale 1.0, focus
                    // gives 1.1 and losing focus brings it back to 1.0.
                    setScaleX(getScaleY() * 1.1f);
                    setScaleY(getScaleY() * 1.1f);
                } else {
                    setScaleX(getScaleY() / 1.1f);
                    setScaleY(getScaleY() / 1.1f);
                }

            }
        });
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A listener set from outside is kept and the scaling listener is not added.
        if (getOnFocusChangeListener() == null) {
            setupFocusListener();
        }
        // Shrinks by 1.1 each time the view attaches, so repeated attach and detach cycles keep
        // shrinking it: after two attaches the unfocused scale is about 0.83.
        setScaleX(getScaleX() / 1.1f);
        setScaleY(getScaleY() / 1.1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getOnFocusChangeListener() != null) {
            setOnFocusChangeListener(null);
        }
    }
}
