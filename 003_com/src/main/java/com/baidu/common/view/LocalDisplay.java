/*
 * Static holder for screen metrics used to convert between design, dp and px units. init must run
 * with a non-null context before any conversion; later calls are ignored, and conversions throw
 * IllegalStateException until it has run. Status bar height comes separately from an activity's
 * window and is cached.
 */
package com.baidu.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class LocalDisplay {
    private LocalDisplay() {
    }

    private static float density;
    private static int screenHeight;
    private static int screenHeightDp;
    private static int screenWidth;
    private static int screenWidthDp;
    private static int statusBarHeight;
    private static boolean initialized = false;

    /**
     * 初始化本地像素信息.
     */
    public static void init(Context context) {
        if (!initialized && null != context) {
            initialized = true;
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            density = dm.density;

            // E.g. 1080 px at density 3.0 gives 360 dp; the cast truncates any fraction.
            screenWidthDp = (int) (screenWidth / density);
            screenHeightDp = (int) (screenHeight / density);
        }
    }

    /**
     * 按照UI设计稿尺寸转化像素值为px.
     *
     * @param designedSize
     *            UI图标注尺寸值
     * @return 实际px值
     */
    public static int designedDP2px(float designedSize) {
        if (!initialized) {
            throw new IllegalStateException("have not init the localdisplay");
        }
        // Scales sizes from a 320 dp-wide design to the real width, e.g. 10 on a 360 dp screen
        // becomes 11.25 dp, then px through dp2px.
        if (screenWidthDp != 320) {
            designedSize = designedSize * screenWidthDp / 320F;
        }
        return dp2px(designedSize);
    }

    public static int dp2px(float dp) {
        if (!initialized) {
            throw new IllegalStateException("have not init the localdisplay");
        }
        // Adding 0.5 before truncation rounds positive values, e.g. 11.25 dp at density 3.0 gives
        // 33.75 + 0.5, so 34 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 获得状态栏的高度
     *
     */
    public static int getStatusBarHeight(Activity activity) {
        // Zero means not yet measured, so the frame is read again on each call until it yields a
        // non-zero top; this path does not need init.
        if (statusBarHeight == 0) {
            /**
             * 获取状态栏高度
             * */
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // Uses the top edge of the window's visible display frame as the height.
            statusBarHeight = rectangle.top;
        }
        return statusBarHeight;
    }

    public static int px2dp(float px) {
        if (!initialized) {
            throw new IllegalStateException("have not init the localdisplay");
        }
        // Rounds to the nearest dp, e.g. 28 px at density 2.75 gives 10 dp.
        return (int) (px / density + 0.5f);
    }

    public static void setPadding(View target, float left, float
            top, float right, float bottom) {
        // Horizontal padding is scaled to the design width; vertical padding is only converted
        // from dp.
        target.setPadding(designedDP2px(left), dp2px(top),
                designedDP2px(right), dp2px(bottom));
    }
}
