/*
 * Paints a face-result overlay over the bitmap it shows: a drawer passed to setDrawer is drawn
 * after the image in onDraw, and a HideFaceImageViewEvent clears both image and overlay. It
 * listens on EventBus only while attached to a window.
 */
package com.baidu.ai;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.recimage.RecImageManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceImageView extends ImageView {

    /**
     * volatile, with postInvalidate, lets setDrawer and the hide handler run from any thread;
     * onDraw reads it once into a local so the null check and the draw see the same value.
     */
    private volatile Drawable2 drawer;

    public FaceImageView(Context context) {
        super(context);
    }

    public FaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FaceImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void registerEventBus() {
        // Attaching to the window registers and detaching unregisters, so registration follows
        // the window lifecycle.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable2 current = drawer;
        if(current != null) {
            current.draw(canvas);
        }
    }

    public void setDrawer(Drawable2 drawer) {
        this.drawer = drawer;
        // postInvalidate schedules the redraw on the UI thread, so a caller off that thread still
        // gets the new overlay painted.
        postInvalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideFaceImageView(RecImageManager.HideFaceImageViewEvent event) {
        // Resource id 0 clears the displayed bitmap before the overlay is dropped.
        setImageResource(0);
        drawer = null;
        postInvalidate();
    }
}
