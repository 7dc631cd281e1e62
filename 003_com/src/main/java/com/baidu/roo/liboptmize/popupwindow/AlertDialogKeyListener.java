/*
 * Sends the back key of an AlertDialogFragment's dialog to that fragment's cancel handler.
 */
package com.baidu.roo.liboptmize.popupwindow;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AlertDialogKeyListener implements DialogInterface.OnKeyListener {

    final AlertDialogFragment fragment;

    AlertDialogKeyListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-up is handled. Key-down returns false and is left to the dialog.
        if(KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
            if(fragment.dialogStyle == AlertDialogFragment.DIALOG_ALERT){
                fragment.handleCancel();
            }else if(fragment.dialogStyle == AlertDialogFragment.DIALOG_WARNING){
                fragment.handleCancel();
            }

            // Consumed even when the style matches neither constant, in which case the back key
            // leaves the dialog open.
            return true;
        }

        return false;
    }
}
