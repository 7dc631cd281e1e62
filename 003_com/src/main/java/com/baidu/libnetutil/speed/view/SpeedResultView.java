/*
 * Shows the outcome of a speed test as one of two panels: a result panel with the speed and a
 * quality label, or a disconnected panel with a message. Child views are looked up and the two
 * buttons wired once inflation finishes, so the contract methods must only be called after
 * onFinishInflate. The callback is stored weakly and read by the restart listener. The visibility
 * of the diagnosis panel follows the label passed to updateSpeedValue.
 */
package com.baidu.libnetutil.speed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.libnetutil.R;
import com.baidu.libnetutil.speed.SpeedResultContract;

import java.lang.ref.WeakReference;

public class SpeedResultView extends LinearLayout implements SpeedResultContract.View {

    private TextView finalSpeedText;
    private TextView distinctValueText;
    private View startDiagnosisLayout;
    private View netResultLayout;
    private View netDisconnectedLayout;
    private TextView netDisconnectedText;
    private Button restartButton;
    private Button startDiagnosisButton;

    /**
     * Package-private so ResultRestartClickListener can read it; it is null until setCallback is
     * called, and weak so this view does not keep the callback alive.
     */
    WeakReference<SpeedResultContract.View.Callback> callbackRef;

    public SpeedResultView(Context context) {
        super(context);
    }

    public SpeedResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpeedResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Order matters: bindClickListeners dereferences the buttons that initViews assigns, so
        // swapping these calls would throw a NullPointerException.
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        restartButton.setOnClickListener(new ResultRestartClickListener(this));
        startDiagnosisButton.setOnClickListener(new DiagnosisStartClickListener(this));
    }

    private void initViews() {
        finalSpeedText = findViewById(R.id.tv_speed_final_value);
        distinctValueText = findViewById(R.id.tv_distinct_value);
        startDiagnosisLayout = findViewById(R.id.rl_start_diagnosis);

        restartButton = findViewById(R.id.btn_restart_speed);
        startDiagnosisButton = findViewById(R.id.btn_start_diagnosis);

        netResultLayout = findViewById(R.id.ll_net_result);
        netDisconnectedLayout = findViewById(R.id.ll_net_disconnected);
        netDisconnectedText = findViewById(R.id.tv_net_disconnected);
    }

    @Override
    public void setCallback(SpeedResultContract.View.Callback callback) {
        // Each call replaces the previous reference; passing null gives a reference whose get
        // returns null, so restart clicks are then ignored.
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void setPresenter(SpeedResultContract.Presenter presenter) {
    }

    @Override
    public void setNetDisconnectedText(String msg) {
        updateNetLayout(false, msg);
    }

    @Override
    public void updateSpeedValue(String speedValue, String distinct) {
        finalSpeedText.setText(speedValue);
        distinctValueText.setText(distinct);

        // Switches to the result panel; the empty message is not used on the connected branch.
        updateNetLayout(true, "");

        setDiagnosisBtnVisible(distinct);
    }

    /**
     * When connected is true, the result panel is shown and the disconnected one hidden; when
     * false, the opposite happens and the message text is also set.
     */
    private void updateNetLayout(boolean connected, String msg) {
        if (connected) {
            netResultLayout.setVisibility(View.VISIBLE);
            netDisconnectedLayout.setVisibility(View.GONE);
        } else {
            netResultLayout.setVisibility(View.GONE);
            netDisconnectedLayout.setVisibility(View.VISIBLE);
            netDisconnectedText.setText(msg);
        }
    }

    /**
     * Hides the diagnosis entry for high clarity levels, shows it otherwise.
     */
    private void setDiagnosisBtnVisible(String clarityText) {

        // The label is first mapped to an index from 0 to 4, with -1 kept for any other text;
        // clarityText must not be null, because a string switch dereferences it.
        int scanTime = -1;
        switch (clarityText) {
            case "\u9ad8\u6e05":
                scanTime = 0;
                break;
            case "\u8d85\u6e05":
                scanTime = 1;
                break;
            case "\u84dd\u5149":
                scanTime = 2;
                break;
            case "\u6807\u6e05":
                scanTime = 3;
                break;
            case "\u6d41\u7545":
                scanTime = 4;
                break;
            default:
                break;
        }

        // Indices 0 to 2 hide the diagnosis panel, while 3, 4 and any unrecognized label show it;
        // for example, text matching none of the five cases leaves -1, which falls to the default
        // and shows it.
        switch (scanTime) {
            case 0:
            case 1:
            case 2:
                startDiagnosisLayout.setVisibility(GONE);
                break;
            case 3:
            case 4:
                startDiagnosisLayout.setVisibility(VISIBLE);
                break;
            default:
                startDiagnosisLayout.setVisibility(VISIBLE);
        }
    }
}
