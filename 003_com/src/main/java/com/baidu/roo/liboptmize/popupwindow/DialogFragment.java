/*
 * Shows a titleless one-button dialog with a message and reports the confirm press to a listener.
 * Builder copies text, cancelability and listener into fields of a new instance.
 * onSaveInstanceState stores the flag and any non-empty texts, and onCreate reads them back on
 * recreation. onCreateView fills the inflated layout from those fields and installs
 * DialogKeyListener, so both the button and the back key lead to handleSure, which calls the
 * listener and dismisses.
 */
package com.baidu.roo.liboptmize.popupwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.roo.liboptmize.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class DialogFragment extends android.app.DialogFragment implements View.OnClickListener{
    private Button sureButton;

    private String wording;
    private String sureText;
    /**
     * Set by Builder and replaced in onAttach by an implementing activity. It is not saved, so
     * after recreation only an activity listener is present.
     */
    private OnDialogClickListener listener;
    /**
     * Given to setCancelable in onCreate; false unless Builder or saved state says otherwise.
     */
    private boolean canCancel = false;

    private void bindKeyListener() {
        // Redone on each onCreateView so the back key runs handleSure.
        getDialog().setOnKeyListener(new DialogKeyListener(this));
    }

    /**
     * 点击按钮事件回调
     */
    public interface OnDialogClickListener {
        public void onSure();
    }

    /**
     * 判断Activity是否实现了OnDialogClickListener接口
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof OnDialogClickListener) {

            listener = (OnDialogClickListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        // The confirm button is the only view registered here, so any other view is ignored.
        if(v.equals(sureButton)) {
            handleSure();
        }XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // The saved flag wins, and the current field is the fallback when the key is absent.
            canCancel = savedInstanceState.getBoolean("dialog_can_cancel", canCancel);
        }
        setCancelable(canCancel);
        // 在屏幕旋转的时候销毁重建的Fragment会携带数据
        if(savedInstanceState != null) {
            wording = savedInstanceState.getString("dialog_wording");
            // Restored strings replace Builder values; empty ones that were never saved come back
            // null.
            sureText = savedInstanceState.getString("dialog_sure_text");
        }XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreateView");
        // Must come before the dialog's content is set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fix_dns_dialog, container,false);
        sureButton = (Button) view.findViewById(R.id.sure_button);
        TextView wordingTextView = (TextView) view.findViewById(R.id.wording);
        // A null value keeps the layout's own text.
        if(wording != null) {
            wordingTextView.setText(wording);
        }
        sureButton.setOnClickListener(this);
        if(sureText != null) {
            sureButton.setText(sureText);
        }

        bindKeyListener();
 XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreateView");        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dialog_can_cancel", canCancel);
        // Empty or null strings are skipped, so the default "" wording is not stored.
        if(wording != null && wording.length() > 0) {
            outState.putString("dialog_wording", wording);
        }
        if(sureText != null && sureText.length() > 0) {
            outState.putString("dialog_sure_text", sureText);
        }
    }

    /**
     * 点击确定按钮以后的事件回调和删除Fragment
     */
    final void handleSure() {
        if(listener != null) {
            listener.onSure();
        }

        // Commits the removal even if the host's state was already saved.
        dismissAllowingStateLoss();
    }

    /**
     * 创建DialogFragment
     */
    private static DialogFragment newInstance() {
        // No arguments are set; all configuration comes from Builder fields or saved state.
        return new DialogFragment();
    }

    /**
     * 外部创建Fragment使用的Builder
     */
    public static class Builder {

        private boolean canCancel = false;
        private String contentText = "";
        private String sureText = "确定";
        /**
         * Defaults are not cancelable, an empty message, the default confirm label and no
         * listener.
         */
        private OnDialogClickListener listener;

        public Builder setCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return  this;
        }

        public Builder setContentText(String text) {
            // Null is ignored and the previous value kept; the other setters behave alike.
            if(text != null) {
                contentText = text;
            }
            return  this;
        }

        public Builder setSureText(String text) {
            if(text != null) {
                this.sureText = text;
            }
            return  this;
        }

        public Builder setListener(OnDialogClickListener listener) {
            if(listener != null) {
                this.listener = listener;
            }
            return  this;
        }

        public DialogFragment build() {
            // Fields are written directly on the new instance and last across recreation only as
            // far as onSaveInstanceState saves them.
            DialogFragment fragment = newInstance();
            fragment.canCancel = canCancel;
            fragment.wording = contentText;
            fragment.sureText = sureText;
            fragment.listener = listener;
            return fragment;
        }
    }
}
