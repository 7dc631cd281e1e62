/*
 * Swaps an app item's name and uninstall button on focus change. A focused item shows only its
 * uninstall button, and an unfocused item shows only its name.
 */
package com.baidu.roo.liboptmize.antimonitor;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class
FocusVisibilityListener implements View.OnFocusChangeListener {
    final AntiMonitorActivity activity;
    final TextView textView;
    final Button button;


    FocusVisibilityListener(AntiMonitorActivity antiMonitorActivity, TextView tv, Button bt1) {
        this.activity = antiMonitorActivity;
        this.textView = tv;
        this.button = bt1;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        textView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
        button.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }
}
