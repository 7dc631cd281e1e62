/*
 * Button that shows itself fully only while it has focus, for focus-driven navigation.
 */
package com.baidu.roo.liboptmize.antimonitor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

public class DialogButtonView extends Button {


    public DialogButtonView(Context context) {
        super(context);
    }

    public DialogButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public DialogButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focused gives full opacity and white text; unfocused gives half opacity and black text.
        // The look is set before the superclass handles the change.
        if (focused) {
            setAlpha(1f);
            setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            setAlpha(.5f);
            setTextColor(Color.parseColor("#FF000000"));
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
