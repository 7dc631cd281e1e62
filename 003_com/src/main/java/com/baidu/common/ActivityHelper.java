package com.baidu.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Common set-up of the full-screen TV activities (the player, the capture preview).
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * Keeps the screen on while the activity's window is shown.
     */
    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
