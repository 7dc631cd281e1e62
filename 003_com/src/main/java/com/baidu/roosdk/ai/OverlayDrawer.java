/*
 * Callback with a single draw method that paints an overlay onto a given Android Canvas.
 */
package com.baidu.roosdk.ai;

import android.graphics.Canvas;

public interface OverlayDrawer {//canvas高层操作的接口调用
    public void draw(Canvas canvas);
}
