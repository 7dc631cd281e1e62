package com.baidu.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.baidu.common.Logger2;
import com.baidu.common.ScreenSize;
import com.baidu.common.file.FolderResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Captures the most recently attached view in-process. Views are held weakly so the cache never
 * keeps a screen alive.
 */
public class ViewCapture implements Capturer {

    private Map<String, WeakReference<View>> viewCache = new ConcurrentHashMap<>();
    /**
     * Tracks the latest cacheView call. Once the view is collected, hasAttachedView() turns false.
     */
    private volatile WeakReference<View> lastView = new WeakReference<>(null);
    private volatile String lastTag = "";

    public void cacheView(String tag, View view) {
        WeakReference<View> weakReference = new WeakReference<>(view);
        viewCache.put(tag, weakReference);

        lastView = weakReference;
        lastTag = tag;
    }

    public View getCachedView(String tag) {
        WeakReference<View> weakReference = viewCache.get(tag);
        return weakReference == null ? null : weakReference.get();
    }

    /**
     * Empty tag and null view, so isAttached() becomes false.
     */
    public void clearCache() {
        viewCache.clear();

        lastView = new WeakReference<>(null);
        lastTag = "";
    }

    @Override
    public void init(Context context) {

    }

    boolean hasAttachedView() {
        return lastView.get() != null;
    }

    @Override
    public boolean capture(Context context, long sessionId, boolean inside) {
        // For an outer request while a face image view is attached, no new image is taken. The
        // last delivered file path is reported again; that path may come from another capturer, or
        // be null if nothing was delivered yet in this process.
        if (!inside && lastTag.compareTo(CaptureManager.TAG_FACE_IMAGEVIEW) == 0) {
            Logger2.d("InnerCapture", "had captured, just notify suc");
            CaptureManager.instance.notifySuc(context, CaptureManager.CAPTURE_TYPE_INNER, CaptureResultService.capturePath, sessionId);
            return true;
        } else {
            View imageView = lastView.get();
            if (imageView != null) {
                // The name comes from the session id, so an older file for the same id is
                // replaced.
                String targetFilePath = FolderResource.getFolderPath(context, "RooCaptureCache") + File.separator + sessionId + ".jpg";
                File imgFile = new File(targetFilePath);
                if (imgFile.exists()) {
                    imgFile.delete();
                    Logger2.d("InnerCapture", imgFile.getName());
                }

                boolean isStored = saveViewToFile(imageView, imgFile);
                if (isStored) {
                    CaptureManager.instance.notifySuc(context, CaptureManager.CAPTURE_TYPE_INNER, targetFilePath, sessionId);
                    return true;
                } else {
                    CaptureManager.instance.notifyError(context, CaptureManager.CAPTURE_TYPE_INNER, "error target capture in save image", sessionId);
                }
            } else {
                CaptureManager.instance.notifyError(context, CaptureManager.CAPTURE_TYPE_INNER, "error target capture view == null", sessionId);
            }
        }
        return false;
    }

    private boolean saveViewToFile(final View v, final File imgFile) {
        boolean result = false;
        if (imgFile != null) {
            long now = System.currentTimeMillis();
            Bitmap bitmap = null;

            // An ImageView is drawn through a Canvas. Any other view is cast to TextureView and
            // read with getBitmap(), so other view types throw ClassCastException.
            if (v instanceof ImageView) {
                // Nothing is drawn when the view has zero width or height, for example before
                // layout.
                if (v.getWidth() > 0 && v.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);

                    v.draw(canvas);
                }
            } else {
                TextureView textureView = (TextureView) v;
                Bitmap origin = textureView.getBitmap();
                // Same RGB_565 format as the ImageView path. JPEG keeps no alpha anyway.
                bitmap = origin == null ? null : origin.copy(Bitmap.Config.RGB_565, true);

                int textw = textureView.getWidth();
                int texth = textureView.getHeight();
                int w = bitmap == null ? 0 : bitmap.getWidth();
                int h = bitmap == null ? 0 : bitmap.getHeight();
                Logger2.e("InnerCapture", "textw :" + textw + ", texth : " + texth);
                Logger2.e("InnerCapture", "w :" + w + ", h : " + h);
                Logger2.e("InnerCapture", "screenW :" + ScreenSize.width + ", screenH : " + ScreenSize.height);
            }

            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(imgFile)) {
                    // Quality 100, while MediaProjectionCapture uses 20.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    result = true;
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }
            }
            Log.i("InnerCapture", "Spend time is second : " + (System.currentTimeMillis() - now));
        }
        return result;
    }
}
