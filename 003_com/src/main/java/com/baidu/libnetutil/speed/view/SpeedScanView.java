/*
 * Animates a speedometer while a speed test runs. init resets the texts and the needle, and each
 * updateValueText call shows the current speed and remaining seconds and rotates the needle image.
 * The needle angle comes from a piecewise mapping of speed onto 30-degree bands. currentRotation
 * carries the last angle, so each 500 ms animation starts where the previous one stopped. Child
 * views are bound in onFinishInflate, so init and updates must come after inflation.
 */
package com.baidu.libnetutil.speed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.common.log.BDLog;
import com.baidu.libnetutil.R;
import com.baidu.libnetutil.speed.SpeedScanContract;

public class SpeedScanView extends RelativeLayout implements SpeedScanContract.View {


    private TextView speedValueText;
    private TextView tipText;
    private TextView timeText;
    private TextView endTipText;
    private ImageView indicatorImage;

    /**
     * Angle in degrees the needle was last animated to; it serves as the start angle of the next
     * rotation and is reset to 0 by init.
     */
    private float currentRotation = 0;

    public SpeedScanView(Context context) {
        super(context);
    }

    public SpeedScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpeedScanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setPresenter(SpeedScanContract.Presenter presenter) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews() {
        speedValueText = findViewById(R.id.tv_speed_value);
        tipText = findViewById(R.id.tv_speed_tip);
        timeText = findViewById(R.id.tv_speed_time);
        endTipText = findViewById(R.id.tv_speed_tips_end);
        indicatorImage = findViewById(R.id.iv_speed_indicator);
    }

    @Override
    public void init() {
        speedValueText.setText("0.0");
        tipText.setText("\u6b63\u5728\u51c6\u5907\u6d4b\u901f\u4e2d...");

        // The countdown text starts at 10 but stays hidden until the first update makes it
        // visible.
        timeText.setText(String.valueOf(10));

        timeText.setVisibility(GONE);
        endTipText.setVisibility(GONE);

        currentRotation = 0;
        // Clearing the animation drops the fill-after rotation, so the needle returns to its
        // unrotated position, matching currentRotation 0.
        indicatorImage.clearAnimation();
    }

    @Override
    public void updateValueText(String speedValue, int time) {

        speedValueText.setText(speedValue);

        float floatSpeed = 0;

        // Text that is not numeric leaves floatSpeed at 0, so the needle swings back to the start
        // while the raw text is still displayed.
        try {
            floatSpeed = Float.valueOf(speedValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        updateIndicator(floatSpeed);

        tipText.setText("\u6b63\u5728\u7f51\u7edc\u6d4b\u901f\uff0c\u5269\u4f59\u65f6\u95f4");
        timeText.setVisibility(VISIBLE);
        timeText.setText(String.valueOf(time));

        endTipText.setVisibility(VISIBLE);
    }

    private void updateIndicator(float speedValue) {
        if (indicatorImage == null) {
            return;
        }

        // Each band adds 30 degrees times the speed divided by the band's upper bound, then
        // subtracts a small offset; for example, speed 3 falls in the band up to 5, giving 150 +
        // 30*3/5 - 2 = 166 degrees, and speed 0.125 gives exactly 30.
        float rotate = 0;
        if (speedValue <= 0.125) {
            rotate = 0 + 30 * speedValue / 0.125f;
        } else if (speedValue <= 0.25) {
            rotate = 30 + 30 * speedValue / 0.25f;
        } else if (speedValue <= 0.5) {
            rotate = 60 + 30 * speedValue / 0.5f - 1;
        } else if (speedValue <= 1) {
            rotate = 90 + 30 * speedValue / 1f - 2;
        } else if (speedValue <= 2) {
            rotate = 120 + 30 * speedValue / 2 - 1;
        } else if (speedValue <= 5) {
            rotate = 150 + 30 * speedValue / 5 - 2;
        } else if (speedValue <= 10) {
            rotate = 180 + 30 * speedValue / 10 - 3.5f;
        } else if (speedValue <= 30) {
            rotate = 210 + 30 * speedValue / 30 - 3.5f;
        } else {
            // Speeds above 30 pin the needle at 236.5 degrees, the same angle the previous band
            // gives at speed 30 (210 + 30 - 3.5).
            rotate = 236.5f;
        }
        BDLog.i("SpeedScanView", "speedValue: %f, rotate: %f", speedValue, rotate);

        indicatorImage.startAnimation(createRotateAnimation(rotate));

        // Stored after the animation starts, so the next call animates from this angle.
        currentRotation = rotate;
    }

    private Animation createRotateAnimation(float end) {
        // The rotation pivots at the image centre, 0.5 of its own width and height; fill-after
        // keeps the needle at the end angle once the animation finishes.
        RotateAnimation rotateAnimation = new RotateAnimation(currentRotation, end, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        rotateAnimation.setDuration(500);

        return rotateAnimation;
    }
}
