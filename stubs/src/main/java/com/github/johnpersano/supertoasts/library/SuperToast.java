/*
 * Stand-in for the SuperToasts library (not served by Maven Central): a floating view that the
 * app's code shows over other windows for a while, written from the project's callers.
 */
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * Inflates a layout and shows it in the window manager at the given gravity and offsets, on a
 * background of the given colour, until the duration ends or dismiss is called.
 */
public class SuperToast {

    /** Called after the toast has left the screen. */
    public interface OnDismissListener {
        void onDismiss(View view, Parcelable token);
    }

    private final Context context;
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private int duration = 2000;
    private int gravity;
    private int x;
    private int y;
    private int frame;
    private boolean showing;
    private OnDismissListener onDismissListener;

    /**
     * @param type   the library's toast type (5 is a custom layout); kept, not interpreted
     * @param layout the layout to show
     */
    public SuperToast(Context context, int type, int layout) {
        this.context = context;
        this.view = LayoutInflater.from(context).inflate(layout, null);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGravity(int gravity, int x, int y) {
        this.gravity = gravity;
        this.x = x;
        this.y = y;
    }

    /** The library's frame style; kept, not interpreted. */
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setColor(int color) {
        view.setBackgroundColor(color);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public View getmView() {
        return view;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        windowManager().addView(view, params);
        showing = true;
        handler.postDelayed(dismissRunnable, duration);
    }

    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (!showing) {
            return;
        }
        showing = false;
        windowManager().removeView(view);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(view, null);
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
