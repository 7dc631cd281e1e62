/*
 * Wraps the platform media controller so key presses that reach it are sent back to the
 * IjkPlayerActivity that created it, and so views kept in hiddenViews are set to GONE whenever the
 * controller hides.
 */
package com.baidu.tvplayer.ijkplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;

import com.baidu.common.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AndroidMediaController extends MediaController implements MediaControlListener {

    /**
     * Held weakly so the controller does not by itself keep the creating Context reachable, which
     * means get() can return null later.
     */
    private WeakReference<Context> contextRef;
    private ArrayList<View> hiddenViews = new ArrayList<View>();

    public AndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        storeContext(context);
    }

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        storeContext(context);
    }

    public AndroidMediaController(Context context) {
        super(context);
        storeContext(context);
    }

    private void storeContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void hide() {
        super.hide();
        // Views are set to GONE after super.hide() and the list is then cleared, so a later hide()
        // does not touch them again.
        for (View v : hiddenViews) {
            v.setVisibility(View.GONE);
        }
        hiddenViews.clear();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        LogUtil.debug("AndroidMediaController", "dispatchKeyEvent");

        // instanceof is false for null, so a collected or foreign context goes straight to the
        // default dispatch; otherwise the activity's handler alone decides the result.
        if (contextRef.get() instanceof IjkPlayerActivity) {
            IjkPlayerActivity activity = (IjkPlayerActivity) contextRef.get();
            if (activity != null) {
                return activity.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);


    }
}
