/*
 * A Button that shows its focus state by text colour, white while focused and black otherwise; the
 * four constructors only pass their arguments on to Button.
 */
package com.baidu.libavp.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

public class DialogBtnView extends Button {
    public DialogBtnView(Context context) {
        super(context);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The superclass runs first so Button's own focus handling is done before the colour is
        // set, and the colour is set on every focus change, both gain and loss.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            setTextColor(Color.parseColor("#FFFFFFFF"));
        } else {
            setTextColor(Color.parseColor("#FF000000"));
        }
    }

    public DialogBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DialogBtnView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
