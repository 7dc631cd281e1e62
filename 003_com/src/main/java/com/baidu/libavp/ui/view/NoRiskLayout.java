/*
 * Result view with two buttons, done and check, that reports clicks to one externally set
 * ButtonCallback, tagged with a BtnId. The buttons are looked up and their listeners attached in
 * onFinishInflate, so the layout only works when inflated from XML that contains done_btn and
 * check_btn. The callback is held through a WeakReference, so the layout does not keep its owner
 * alive. The caller must keep its own strong reference to the callback, or clicks are silently
 * dropped once it is collected.
 */
package com.baidu.libavp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.libavp.R;

import java.lang.ref.WeakReference;

/**
 * 用于显示没有发现风险的界面
 */

public class NoRiskLayout extends FrameLayout {

    private Button doneBtn;
    private Button checkBtn;

    private WeakReference<ButtonCallback> callbackRef;

    public NoRiskLayout(Context context) {
        super(context);
    }

    public NoRiskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRiskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoRiskLayout(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 外部传入callback
     *
     * @param callback 回调函数
     */
    public void setCallBack(ButtonCallback callback) {
        // Each call replaces the previous callback. Passing null yields a reference whose get
        // returns null, so clicks are then ignored.
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setListeners();
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        this.doneBtn = (Button) findViewById(R.id.done_btn);
        this.checkBtn = (Button) findViewById(R.id.check_btn);
    }

    /**
     * 如果外部没有设置callback，则点击事件无效
     */
    private void setListeners() {
        // Both listeners read callbackRef at click time, so setCallBack may be called before or
        // after inflation.
        this.doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(callbackRef == null)) {
                    ButtonCallback callback = callbackRef.get();
                    if (!(callback == null)) {
                        callback.onButtonClick(BtnId.DONE);
                    }
                }
            }
        });

        this.checkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(callbackRef == null)) {
                    ButtonCallback callback = callbackRef.get();
                    if (!(callback == null)) {
                        callback.onButtonClick(BtnId.CHECK);
                    }
                }
            }
        });

    }

    /**
     * 回调函数接口
     * onButtonClick(BtnID id) 用于处理不同的按钮点击事件
     */
    public interface ButtonCallback {
        void onButtonClick(BtnId id);

    }

    /**
     * Tells the callback which of the two buttons was clicked.
     */
    public enum BtnId {
        DONE,
        CHECK
    }
}
