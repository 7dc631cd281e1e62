/*
 * Dismiss listener attached to the auto-clean toast. It only logs the dismissal and neither uses
 * the held AutoCleanView nor stops the service.
 */
package com.baidu.clean.autoclean;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.github.johnpersano.supertoasts.library.SuperToast;

class ToastDismissListener implements SuperToast.OnDismissListener {
    final AutoCleanView view;

    ToastDismissListener(AutoCleanView view) {
        this.view = view;
    }

    @Override
    public void onDismiss(View toastView, Parcelable token) {
        Log.i("AutoCleanView", "superToast dismiss!");
    }
}
