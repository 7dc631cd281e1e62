/*
 * The layout shown when no risk is found, with a Done button and a Check button. After inflation
 * it binds both buttons and forwards each click to a weakly held Callback as DONE or CHECK.
 * MainActivity finishes on DONE and starts a new scan on CHECK. Clicks are dropped when the
 * callback has been collected.
 */
package com.baidu.libavp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.libavp.R;

import java.lang.ref.WeakReference;

public class NoRiskLayout extends FrameLayout {
    public NoRiskLayout(Context context) {
        super(context);
    }

    public NoRiskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRiskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoRiskLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public enum BtnId {
        DONE,CHECK
    }

    public interface Callback {
        void onButtonClick(BtnId id);
    }

    /**
     * The weak reference keeps this view from holding the callback, usually the activity, alive.
     * setCallBack must run before the first click, since the listeners read callbackRef without a
     * null check.
     */
    private WeakReference<Callback> callbackRef;

    public void setCallBack(Callback cb) {
        callbackRef = new WeakReference<>(cb);
    }

    /**
     * The child buttons exist only once inflation finishes, so binding and listener setup happen
     * here rather than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindButtons();

        setClickListeners();
    }

    private Button doneButton;
    private Button checkButton;

    private void bindButtons() {
        doneButton = (Button)findViewById(R.id.done_btn);
        checkButton = (Button)findViewById(R.id.check_btn);
    }

    private void setClickListeners() {
        // Each button reports a fixed BtnId, so the callback tells the buttons apart by the enum
        // and not by the view.
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackRef.get() != null) {
                    callbackRef.get().onButtonClick(BtnId.DONE);
                }
            }
        });

        checkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackRef.get() != null) {
                    callbackRef.get().onButtonClick(BtnId.CHECK);
                }
            }
        });
    }

}
