/*
 * A platform MediaController that keeps its context weakly in every constructor. Hiding it also
 * hides the views in its list, and key events go to the player activity when that activity is the
 * context.
 */
package com.baidu.roosdk.ijkplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;

import com.baidu.common.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AndroidMediaController extends MediaController implements IMediaController {

    private WeakReference<Context> contextRef;

    public AndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindContext(context);
    }

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        bindContext(context);
    }

    public AndroidMediaController(Context context) {
        super(context);
        bindContext(context);
    }

    private void bindContext(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void hide() {
        super.hide();
        // Each hide sets every listed view to GONE and empties the list; nothing in this class
        // adds to it.
        for (View item : views) {
            item.setVisibility(GONE);
        }
        views.clear();
    }

    private ArrayList<View> views = new ArrayList<>();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("AndroidMediaController", "dispatchKeyEvent");
        // When the controller was built from an IjkPlayerActivity that is still reachable, the
        // activity handles the key instead of the stock controller.
        if (contextRef.get() instanceof IjkPlayerActivity) {
            return ((IjkPlayerActivity) contextRef.get()).dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
