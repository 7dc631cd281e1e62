/*
 * Shows a privacy consent dialog with agree, disagree and settings buttons, and passes each choice
 * to a DialogListener. Agree and disagree notify the listener and then dismiss. The settings
 * button opens SettingActivity through the weakly held context and leaves the dialog open. The
 * back key also counts as disagree. Click listeners are bound in onCreate after the layout is set,
 * because findViewById needs the inflated views.
 */
package com.baidu.roo.liboptmize;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.baidu.roo.liboptmize.settingdisplay.SettingActivity;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.lang.ref.WeakReference;

@Instrumented
public class PrivacyPopupDialog extends Dialog implements View.OnClickListener {

    private DialogListener listener;
    /**
     * A weak reference keeps the dialog from holding the context alive. It is read again each time
     * SettingActivity is started.
     */
    private WeakReference<Context> contextRef;

    public PrivacyPopupDialog(@NonNull Context context, DialogListener listener) {
        super(context, R.style.dialogActivity1);
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
    }


    private void bindClickListeners() {
        findViewById(R.id.btn_goto_setting).setOnClickListener(this);
        // Agree takes the initial focus, so key navigation starts on it.
        findViewById(R.id.btn_agree).requestFocus();
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_disagree).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        int id = v.getId();
        if (id == R.id.btn_agree) {
            if (listener != null) {
                listener.onAgree();
            }
            dismiss();
        } else if (id == R.id.btn_disagree) {
            if (listener != null) {
                listener.onDisagress();
            }
            dismiss();
        } else if (id == R.id.btn_goto_setting) {
            Intent intent = new Intent(contextRef.get(), SettingActivity.class);
            contextRef.get().startActivity(intent);
            if (listener != null) {
                listener.onReadPrivacy();
            }
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(getContext(), R.layout.activity_privacy_dialog, null));
        // Touching outside does not close the dialog, so the user must pick a button or press
        // back.
        setCanceledOnTouchOutside(false);
        bindClickListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back reports disagree on key down and still falls through to super, so the default back
        // handling continues after the listener runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onDisagress();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public interface DialogListener {
        void onAgree();

        void onDisagress();

        void onReadPrivacy();
    }
}
