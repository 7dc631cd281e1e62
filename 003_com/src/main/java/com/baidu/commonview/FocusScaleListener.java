/*
 * Grows the focused button to 110% of its size and returns it to normal size when focus leaves,
 * cancelling any running view animation first.
 */
package com.baidu.commonview;

import android.view.View;

class FocusScaleListener implements View.OnFocusChangeListener {

    final FocusButton button;

    FocusScaleListener(FocusButton button) {
        this.button = button;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (this.button.getAnimation() != null) {
            this.button.clearAnimation();
        }
        if (hasFocus) {
            this.button.animate().scaleX(1.100f).scaleY(1.100f).start();
        } else {
            this.button.animate().scaleX(1.0f).scaleY(1.0f).start();
        }
    }

}
