/*
 * Wraps a SuperToast built from the antimonitor_float_view layout, shown for 4500 ms at the
 * bottom-right corner with offsets of 30 on a coloured background.
 */
package com.baidu.roo.liboptmize.antimonitor.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.baidu.roo.liboptmize.R;
import com.github.johnpersano.supertoasts.library.SuperToast;

public class FloatAntimonitorView {
    private SuperToast toast;


    /**
     * show and dismiss both act on the one toast the constructor builds.
     */
    public void dismiss() {
        toast.dismiss();
    }

    public void show() {
        toast.show();
    }

    public FloatAntimonitorView(Context context) {
        if (toast == null) {
            toast = new SuperToast(context, 5, R.layout.antimonitor_float_view);
            toast.setDuration(4500);
            toast.setColor(Color.parseColor("#485DAB"));
            toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, 30, 30);
            toast.setFrame(1);
        }
    }
}
