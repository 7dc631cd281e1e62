/*
 * An ImageView that paints an optional OverlayDrawer over its image and clears both when a
 * RecImageManager.HideFaceImageViewEvent arrives on the default EventBus. The EventBus
 * subscription follows the window: registration is tried on construction and on attach, and
 * dropped on detach, so a detached view gets no events. setDrawer and the event handler both swap
 * the drawer and ask for a redraw, and onDraw paints the drawer after the image.
 */
package com.baidu.roosdk.ai;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.recimage.RecImageManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceImageView extends ImageView {
    
    /**
     * Volatile so a drawer set from another thread through setDrawer is seen by onDraw on the main
     * thread.
     */
    private volatile OverlayDrawer drawer;

    public FaceImageView(Context context) {
        super(context);
        // A newly built view has no window token, so this call does not register; registration
        // happens in onAttachedToWindow.
        registerEventBus();
    }

    public FaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerEventBus();
    }

    public FaceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerEventBus();
    }

    @TargetApi(21)
    public FaceImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        registerEventBus();
    }

    /**
     * Registers only while attached to a window, so each instance stays subscribed until it is
     * detached from the window.
     */
    private void registerEventBus() {
        if (getWindowToken() != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on every detach, pairing with the registration done on attach, so the
        // default bus does not keep a reference to a removed view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawer != null) {
            drawer.draw(canvas);
        }
    }

    public void setDrawer(OverlayDrawer drawer) {
        this.drawer = drawer;
        // postInvalidate rather than invalidate, so the redraw request works from any thread.
        postInvalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideFaceImageView(RecImageManager.HideFaceImageViewEvent event) {
        // Resource id 0 clears the image; with the drawer set to null, onDraw paints nothing over
        // it.
        setImageResource(0);
        drawer = null;
        postInvalidate();
    }
}
