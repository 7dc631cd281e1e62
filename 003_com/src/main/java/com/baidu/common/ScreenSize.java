package com.baidu.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, read by init.
 */
public final class ScreenSize {

    public static int width;
    public static int height;

    private ScreenSize() {
    }

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
