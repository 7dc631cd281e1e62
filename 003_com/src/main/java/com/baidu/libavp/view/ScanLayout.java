/*
 * The scanning screen, with the current app's icon, a number, the app name, and an animated image
 * that runs while the view is attached to a window. After inflation it binds the child views.
 * Attaching loads and starts the scan animation, and detaching cancels it and clears it from the
 * image. The setters only replace the drawable or text and, like any view change, must run on the
 * UI thread.
 */
package com.baidu.libavp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.libavp.R;

public class ScanLayout extends FrameLayout {
    public ScanLayout(Context context) {
        super(context);
    }

    public ScanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScanLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // A new Animation is loaded on every attach and replaces the one held before, so each
        // reattach restarts it from the beginning.
        startScanAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScanAnim();
    }

    Animation scanAnim;

    private ImageView icon;
    private TextView numberView;
    private TextView appNameView;
    private ImageView scanAnimView;

    private void bindViews() {
        icon = (ImageView) findViewById(R.id.scan_icon_im);
        numberView = (TextView) findViewById(R.id.scan_number_tv);
        appNameView = (TextView) findViewById(R.id.scan_app_name_tv);
        scanAnimView = (ImageView) findViewById(R.id.scan_anim);
    }

    private void startScanAnim() {
        scanAnim = AnimationUtils.loadAnimation(getContext(), R.anim.scan_anim);
        scanAnimView.setAnimation(scanAnim);
        scanAnim.startNow();
    }

    /**
     * The null checks let this run even if no animation was ever set on the image.
     */
    private void stopScanAnim() {
        if (scanAnim != null) {
            scanAnim.cancel();
        }
        if (scanAnimView.getAnimation() != null) {
            scanAnimView.clearAnimation();
        }

    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    /**
     * Takes a string that is already formatted and shows it as given, with no formatting here.
     */
    public void setScanNumber(String numberStr) {
        numberView.setText(numberStr);
    }

    public void setScanAppName(String appName) {
        appNameView.setText(appName);
    }

}
