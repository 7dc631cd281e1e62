/*
 * Shows scan progress: an icon, a number, the name of the current app, and an animated scan image.
 * Views are bound in onFinishInflate. The scan animation starts each time the layout is attached
 * to a window and is cancelled and cleared when it is detached, so it runs only while the layout
 * is in a window. The three setters write straight to the bound views, so the layout must be
 * inflated from XML with those ids before they are used.
 */
package com.baidu.libavp.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.libavp.R;

/**
 * 扫描过程中的UI
 */

public class ScanLayout extends FrameLayout {

    /**
     * Package-private, and replaced by a freshly loaded Animation on each attach.
     */
    Animation scanAnimation;
    private ImageView iconView;
    private TextView numberText;
    private TextView appNameText;
    private ImageView scanView;

    public ScanLayout(Context context) {
        super(context);
    }

    public ScanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScanLayout(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.scan_icon_im);
        numberText = (TextView) findViewById(R.id.scan_number_tv);
        appNameText = (TextView) findViewById(R.id.scan_app_name_tv);
        scanView = (ImageView) findViewById(R.id.scan_anim);
    }

    private void startAnimation() {
        // Because the animation is loaded again on each attach, a re-attached layout starts it
        // from the beginning.
        scanAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scan_anim);
        scanView.setAnimation(scanAnimation);
        // startNow sets the start time to the current time, so the animation begins immediately.
        scanAnimation.startNow();
    }

    private void stopAnimation() {
        if (scanAnimation != null) {
            // cancel ends the running animation, and clearAnimation then detaches it from the
            // view.
            scanAnimation.cancel();
        }
        if (scanView.getAnimation() != null) {
            scanView.clearAnimation();
        }
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /**
     * The number arrives as a preformatted string and is shown exactly as given.
     */
    public void setScanNumber(String number) {
        numberText.setText(number);
    }

    public void setScanAppName(String appName) {
        appNameText.setText(appName);
    }
}
