package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows the security app's toasts, directly or as built by a ToastBuilder.
 */
public final class ToastHelper {

    private static Toast current;

    private ToastHelper() {
    }

    /**
     * Text and duration of a toast to show.
     */
    public static class ToastBuilder {
        private final Context context;
        private CharSequence text = "";
        private int duration = Toast.LENGTH_SHORT;

        public ToastBuilder(Context context) {
            this.context = context;
        }

        public ToastBuilder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public ToastBuilder duration(int duration) {
            this.duration = duration;
            return this;
        }
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        showToast(new ToastBuilder(context).text(text).duration(duration), true);
    }

    /**
     * Shows the built toast; with cancelPrevious, the toast this helper showed last is hidden first.
     * Called off the main thread, it shows the toast on the main thread.
     */
    public static synchronized void showToast(ToastBuilder builder, boolean cancelPrevious) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showToast(builder, cancelPrevious));
            return;
        }
        if (cancelPrevious && current != null) {
            current.cancel();
        }
        current = Toast.makeText(builder.context.getApplicationContext(), builder.text, builder.duration);
        current.show();
    }
}
