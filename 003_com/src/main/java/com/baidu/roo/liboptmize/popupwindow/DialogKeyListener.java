/*
 * Makes the back key of a DialogFragment's dialog act like its confirm button.
 */
package com.baidu.roo.liboptmize.popupwindow;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {

    final DialogFragment fragment;

    DialogKeyListener(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on key-up and consumes it; key-down returns false so the dialog's default
        // handling gets it.
        if(KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
            fragment.handleSure();
            return true;
        }

        return false;
    }
}
