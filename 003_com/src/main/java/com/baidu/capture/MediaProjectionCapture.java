package com.baidu.capture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.common.file.FolderResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Captures the whole screen through MediaProjection. Needs the consent result obtained by
 * PermissionActivity in this process.
 */
class MediaProjectionCapture implements Capturer {

    private Context appContext;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;

    private ImageReader imageReader;
    private int screenWidth;
    private int screenHeight;
    private int screenDensity;

    private volatile boolean initialized = false;

    private int permissionResultCode;
    private Intent permissionData;

    @Override
    public void init(Context context) {
        Log.i("MediaProjectionCapture", "init");
        // Runs once. The first context is kept as appContext for later notifications, so callers
        // pass the application context.
        if (!initialized) {
            this.initialized = true;
            this.appContext = context;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // Real metrics include the system bars, so the virtual display covers the full
                // screen.
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
                screenDensity = displayMetrics.densityDpi;
                // One buffer only: each acquired image must be closed before the next can be
                // taken.
                imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
            }
        }
    }

    /**
     * Keeps the consent so later captures skip PermissionActivity.
     */
    void onPermissionGranted(Context context, int resultCode, Intent data) {
        this.permissionResultCode = resultCode;
        this.permissionData = data;
        createMediaProjection(context, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createMediaProjection(Context context, int resultCode, Intent data) {
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        if (projectionManager != null) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay() {
        // Without a projection, no frames ever reach imageReader.
        if (mediaProjection != null) {
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        }
    }

    @Override
    public boolean capture(final Context context, final long sessionId, final boolean inside) {
        Log.i("MediaProjectionCapture", "capture");

        if (!initialized) {
            throw new IllegalStateException("MediaProjectionCapture had not inited");
        }

        // permissionResultCode starts at 0 and RESULT_OK is -1, so the consent flow runs until a
        // grant is recorded.
        if (permissionResultCode == Activity.RESULT_OK) {
            Log.i("MediaProjectionCapture", "granted, go capture");

            Handler handler = new Handler(Looper.getMainLooper());
            // 先创建虚拟显示，稍后再取image
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createVirtualDisplay();
                }
            }, 1000 + 5);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doCapture(context, sessionId, inside);
                }
            }, 1000 + 30);
        } else {
            Log.i("MediaProjectionCapture", "capture go request permission");
            // go to launch permissionActivity to request permission,
            // 根据请求权限的回调, 执行onPermissionGranted来记录现场
            PermissionActivity.launch(context, sessionId);
        }
        // Always false; the real outcome arrives later through notifySuc or notifyError.
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void doCapture(final Context context, final long sessionId, final boolean inside) {
        Log.i("MediaProjectionCapture", "doCapture");

        Image image = imageReader.acquireLatestImage();
        // 这里有可能是null
        if (image == null) {
            capture(appContext, sessionId, inside);
            Log.w("MediaProjectionCapture", "doCapture, image == null");
            return;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // For example, width 1080, pixelStride 4 and rowStride 4352 give rowPadding 4352 - 4320 =
        // 32 bytes.
        int rowPadding = rowStride - pixelStride * width;

        // 获取bitmap的原始数据，有可能有多余的冗余信息padding
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);

        // 裁剪图片
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        // Frees the single reader buffer for the next capture.
        image.close();
        if (bitmap != null) {
            Bitmap clone = bitmap.copy(Bitmap.Config.RGB_565, true);
            bitmap.recycle();

            String targetFilePath = FolderResource.getFolderPath(context, "RooCaptureCache") + File.separator + sessionId + ".jpg";
            File imgFile = new File(targetFilePath);
            if (imgFile.exists()) {
                imgFile.delete();
            }

            FileOutputStream out = null;
            boolean saved = false;
            try {
                out = new FileOutputStream(imgFile);
                // Low quality 20 keeps full-screen files small.
                saved = clone.compress(Bitmap.CompressFormat.JPEG, 20, out);
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                saved = false;
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        saved = false;
                        e.printStackTrace();
                    }
                }
            }

            clone.recycle();

            if (saved) {
                CaptureManager.instance.notifySuc(appContext, CaptureManager.CAPTURE_TYPE_MEDIA, targetFilePath, sessionId);
            } else {
                CaptureManager.instance.notifyError(appContext, CaptureManager.CAPTURE_TYPE_MEDIA, "save failed", sessionId);
            }
        } else {
            CaptureManager.instance.notifyError(appContext, CaptureManager.CAPTURE_TYPE_MEDIA, "bitmap != null", sessionId);
        }
    }

}
