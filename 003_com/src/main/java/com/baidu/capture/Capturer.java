package com.baidu.capture;

import android.content.Context;

/**
 * 各种截图方式的公共接口
 */
public interface Capturer {
    void init(Context context);

    /**
     * Outcomes are reported through CaptureManager. The return value is not always the result.
     */
    boolean capture(Context context, long id, boolean insideCapture);
}
