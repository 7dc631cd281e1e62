package com.baidu.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels and dp conversion, from the system display metrics.
 */
public final class ScreenUtils {

    private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();

    public static final int screenWidth = METRICS.widthPixels;
    public static final int screenHeight = METRICS.heightPixels;

    private ScreenUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * METRICS.density + 0.5f);
    }
}
