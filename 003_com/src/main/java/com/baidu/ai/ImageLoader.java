/*
 * Caches decoded drawable bitmaps by resource id in one map held by the single enum instance, so
 * every drawer shares one Bitmap per resource. loadBitmap decodes on a miss and caches only
 * non-null results, so a failed decode is retried next call. recycleBitmap and destoryAll recycle
 * cached bitmaps; holders of those references must stop drawing them, and the next loadBitmap
 * decodes afresh.
 */
package com.baidu.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.baidu.common.AppCtxHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ImageLoader {

    instance;

    private static final String TAG = "ImageLoader";

    private final Map<Integer, Bitmap> bitmaps = new ConcurrentHashMap<Integer, Bitmap>();

    public synchronized void recycleBitmap(Integer resId) {
        Bitmap bitmap = bitmaps.remove(resId);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public Bitmap loadBitmap(int resId) {
        Bitmap bitmap = bitmaps.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AppCtxHolder.getContext().getResources(), resId);
            if (bitmap != null) {
                bitmaps.put(resId, bitmap);
            }
        }
        return bitmap;
    }

    public void destoryAll() {
        Log.d(TAG, "destoryAll bitmap!");
        for (Map.Entry<Integer, Bitmap> entry : bitmaps.entrySet()) {
            entry.getValue().recycle();
        }
        bitmaps.clear();
    }

}
