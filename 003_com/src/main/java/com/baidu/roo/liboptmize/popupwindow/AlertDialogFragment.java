/*
 * Shows a titleless dialog with a message and a confirm button, plus a cancel button unless the
 * style is DIALOG_WARNING, and reports the press to a listener. Builder copies text, style,
 * cancelability and listener into fields of a new instance, and the style also goes into its
 * arguments. onSaveInstanceState writes those fields out and onCreate reads them back when the
 * fragment is recreated. onCreateView applies them to the inflated layout and installs
 * AlertDialogKeyListener. Button presses end in handleSure or handleCancel, which call the
 * listener and then dismiss the dialog.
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
public class AlertDialogFragment extends android.app.DialogFragment implements View.OnClickListener{
    private Button sureButton;
    private Button cancelButton;
    private String wording;
    private String sureText;
    private String cancelText;
    /**
     * Set by Builder, then replaced in onAttach when the host activity implements the interface.
     * It is not written to saved state, so after recreation only an activity listener remains.
     */
    private OnDialogClickListener listener;
    public static final int DIALOG_WARNING = 1;
    public static final int DIALOG_ALERT = 2;
    /**
     * Package-visible so AlertDialogKeyListener can read it. DIALOG_WARNING hides the cancel
     * button; any other value shows both buttons.
     */
    int dialogStyle;
    private boolean canCancel = false;

    private void bindKeyListener() {
        // Installed on every onCreateView, so the back key reaches this fragment's handlers.
        getDialog().setOnKeyListener(new AlertDialogKeyListener(this));
    }

    /**
     * 点击按钮事件回调
     */
    public interface OnDialogClickListener {
        public void onCancel();

        public void onSure();
    }

    /**
     * 判断Activity是否实现了OnDialogClickListener接口
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof OnDialogClickListener) {

            // A matching activity overrides any listener given through Builder.
            listener = (OnDialogClickListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        // Only the two buttons registered in onCreateView reach this method; any other view falls
        // through without action.
        if(v.equals(sureButton)) {
            handleSure();
        } else if(v.equals(cancelButton)) {
            handleCancel();
        }XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // A saved flag replaces the Builder value, and the current field is the fallback if
            // the key is absent.
            canCancel = savedInstanceState.getBoolean("dialog_can_cancel", canCancel);
        }
        setCancelable(canCancel);

        // 用于设定对话框风格
        if(getArguments() != null) {
            // Arguments survive recreation, so the style is known even when no saved state exists.
            dialogStyle = getArguments().getInt("dialog_style");
        }

        // 在屏幕旋转的时候销毁重建的Fragment会携带数据
        if(savedInstanceState != null) {
            wording = savedInstanceState.getString("dialog_wording");
            sureText = savedInstanceState.getString("dialog_sure_text");
            cancelText = savedInstanceState.getString("dialog_cancel_text");
            // Restored strings replace the Builder values. A key that onSaveInstanceState skipped
            // comes back null, and the layout's own text is then kept.
            dialogStyle = savedInstanceState.getInt("dialog_style");
        }XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreateView");
        // Requested first because DialogFragment sets the dialog's content only after onCreateView
        // returns, and window features must be requested before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_alert_dialog, container,false);
        sureButton = (Button) view.findViewById(R.id.sure_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        TextView wordingTextView = (TextView) view.findViewById(R.id.wording);
        // Example: style 1 (DIALOG_WARNING) keeps only the confirm button and also hides the
        // divider line; style 2 keeps both buttons.
        if (dialogStyle == DIALOG_WARNING) {
            cancelButton.setVisibility(View.GONE);
            View line = view.findViewById(R.id.line);
            line.setVisibility(View.GONE);
        }
        // The null checks leave the layout's default text in place when a value is missing.
        if(wording != null) {
            wordingTextView.setText(wording);
        }
        sureButton.setOnClickListener(this);
        if(sureText != null) {
            sureButton.setText(sureText);
        }
        cancelButton.setOnClickListener(this);
        if (cancelText != null){
            cancelButton.setText(cancelText);
        }

        bindKeyListener();
 XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreateView");        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dialog_can_cancel", canCancel);
        // Null or empty strings are not stored. For example, the Builder default wording "" is
        // skipped and restores as null.
        if(wording != null && wording.length() > 0) {
            outState.putString("dialog_wording", wording);
        }
        if(sureText != null && sureText.length() > 0) {
            outState.putString("dialog_sure_text", sureText);
        }
        if(cancelText != null && cancelText.length() > 0) {
            outState.putString("dialog_cancel_text", cancelText);
        }
        outState.putInt("dialog_style", dialogStyle);
    }

    /**
     * 点击确定按钮以后的事件回调和删除Fragment
     */
    private void handleSure() {
        if(listener != null) {
            listener.onSure();
        }

        // dismissAllowingStateLoss commits the removal even if the host's state has already been
        // saved.
        dismissAllowingStateLoss();
    }

    /**
     * Package-visible so AlertDialogKeyListener can call it for the back key. The listener is told
     * before the dialog closes, and this runs whatever canCancel is.
     */
    final void handleCancel() {
        if(listener != null) {
            listener.onCancel();
        }

        // 点击取消以后关闭对话框
        dismiss();
    }
    /**
     * 创建AlertDialogFragment
     */
    private static AlertDialogFragment newInstance(int style) {

        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        // The style is stored in the arguments so it outlives recreation; build also sets the
        // field directly.
        bundle.putInt("dialog_style", style);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 外部创建Fragment使用的Builder
     */
    public static class Builder {

        private boolean canCancel = false;
        private String contentText = "";
        private String sureText = "确定";
        private String cancelText = "取消";
        private OnDialogClickListener listener;
        /**
         * Defaults are DIALOG_ALERT, not cancelable, an empty message and the two default button
         * labels.
         */
        private int style = DIALOG_ALERT;

        public Builder setCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return  this;
        }

        public Builder setContentText(String text) {
            // Null is ignored and the previous value kept; setSureText, setCancelText and
            // setListener do the same.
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

        public Builder setCancelText(String text) {
            if(text != null) {
                this.cancelText = text;
            }
            return this;
        }

        public Builder setListener(OnDialogClickListener listener) {
            if(listener != null) {
                this.listener = listener;
            }
            return  this;
        }

        public Builder setStyle(int style){
            // Any int is accepted. Values other than the two constants show both buttons, and the
            // back key is then consumed without closing the dialog.
            this.style = style;
            return this;
        }

        public AlertDialogFragment build() {
            AlertDialogFragment fragment = newInstance(style);
            // These are plain field writes, so on recreation they survive only through what
            // onSaveInstanceState stored.
            fragment.canCancel = canCancel;
            fragment.wording = contentText;
            fragment.sureText = sureText;
            fragment.cancelText = cancelText;
            fragment.dialogStyle = style;
            fragment.listener = listener;
            return fragment;
        }
    }
}
