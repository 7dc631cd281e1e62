package c.b.libccb.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the services that carry bridge messages.
 */
public final class ServiceUtil {

    private static final String TAG = "ServiceUtil";

    private ServiceUtil() {
    }

    /**
     * Starts a service and reports whether it was started. A failure (no such service, a start
     * the system refuses) is logged and gives false instead of an exception.
     */
    public static boolean tryStartService(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            return context.startService(intent) != null;
        } catch (RuntimeException e) {
            Log.e(TAG, "start service failed: " + intent, e);
            return false;
        }
    }
}
