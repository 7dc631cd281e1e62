package com.baidu.capture;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.baidu.common.Logger2;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Enum singleton that owns every capturer. Results come back by session id through
 * CaptureResultService and notify().
 */
public enum CaptureManager {
    instance;

    public static final int CAPTURE_INNER = 0;
    public static final int CAPTURE_OUTER = 1;
    public static final int CAPTURE_TYPE_INNER = 0;
    public static final int CAPTURE_TYPE_MEDIA = 1;
    public static final int CAPTURE_TYPE_ADB = 2;
    public static final String TAG_IMAGEVIEW = "imageview";
    public static final String TAG_TEXTUREVIEW = "textureview";
    public static final String TAG_FACE_IMAGEVIEW = "faceimageview";

    private static final String TAG = "CaptureManager";

    /**
     * Keyed by session id, which is the start time in milliseconds. A second capture started in
     * the same millisecond replaces the earlier callback.
     */
    final Map<Long, CaptureCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Fixed set. getCapture matches on exact class, so each implementation should appear once.
     */
    final Set<Capturer> captures = new HashSet<Capturer>() {{
        // 静态配置capture
        add(new MediaProjectionCapture());
        add(new AdbCapture());
        add(new ViewCapture());
    }};
    volatile boolean isIjkPlayerForground = false;
    private volatile boolean isInit;
    private volatile long beginTime;

    public void attachView(String tag, View view) {
        ViewCapture viewCapture = (ViewCapture) getCapture(ViewCapture.class);
        if (viewCapture != null) {
            viewCapture.cacheView(tag, view);
        }
    }

    public void attachCachedView(String tag) {
        ViewCapture viewCapture = (ViewCapture) getCapture(ViewCapture.class);
        if (viewCapture != null) {
            View view = viewCapture.getCachedView(tag);
            if (view != null) {
                attachView(tag, view);
            }
        }
    }

    public void detachView() {
        ViewCapture viewCapture = (ViewCapture) getCapture(ViewCapture.class);
        if (viewCapture != null) {
            viewCapture.clearCache();
        }
    }

    public void init(Context context) {
        Log.i(TAG, "init");
        beginTime = System.currentTimeMillis();
        // EventBus registration and capturer init run once. Later calls only reset beginTime.
        if (!isInit) {
            EventBus.getDefault().register(this);
            for (Capturer capture : captures) {
                capture.init(context);
            }
            isInit = true;
        }
    }

    public void capture(final Context context, CaptureCallback callback, boolean inner) {
        Log.i(TAG, "capture");

        // The same value serves as the session id and as the start time for costTime.
        long id = System.currentTimeMillis();
        beginTime = id;

        // Stored before dispatch, so a result for this id finds its callback.
        callbacks.put(id, callback);

        // The callback is already stored, so this error result reaches it through notify().
        if (!isInit) {
            boolean attached = isAttached();
            callback.onStart(attached ? CAPTURE_INNER : CAPTURE_OUTER);
            notifyError(context, attached ? CAPTURE_TYPE_INNER : CAPTURE_TYPE_MEDIA, "had not inited", id);
            return;
        }

        // With a live attached view the capture runs in-process via EventBus. Otherwise
        // CaptureService captures the screen through MediaProjection.
        if (isAttached()) {
            callback.onStart(CAPTURE_INNER);
            EventBus.getDefault().post(new CaptureEvent(context, id, inner));
        } else {
            callback.onStart(CAPTURE_OUTER);
            CaptureService.startCapture(context, id);
        }
    }

    /**
     * ViewCapture draws and reads views, so it is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCapture(CaptureEvent event) {
        ViewCapture viewCapture = (ViewCapture) getCapture(ViewCapture.class);
        if (viewCapture != null) {
            viewCapture.capture(event.context, event.sessionId, event.force);
        }
    }

    void notify(CaptureResult captureResult) {
        Logger2.d(TAG, "notify");
        long id = captureResult.sessionId;
        Logger2.d(TAG, "notify, id : " + id);
        // remove() makes each callback fire at most once. A second result for the same id is only
        // logged.
        CaptureCallback callback = callbacks.remove(id);
        if (callback != null) {
            callback.onResult(captureResult);
        } else {
            Logger2.w(TAG, "callback is null");
        }
    }

    void notifyError(Context context, int type, String message, long id) {
        Logger2.e(TAG, message);

        CaptureResult captureResult = new CaptureResult();
        captureResult.isSuccess = false;
        captureResult.type = type;
        // beginTime is shared, so with overlapping captures the cost is measured from the latest
        // start.
        captureResult.costTime = System.currentTimeMillis() - beginTime;
        captureResult.rawCaptureFilePath = "";
        captureResult.e = new IllegalStateException(message);
        captureResult.sessionId = id;

        // Results go through CaptureResultService, which passes them on to notify().
        Intent intent = new Intent(context, CaptureResultService.class);
        intent.putExtra("com.baidu.capture.extra.CAPTURE_RESULT", captureResult);
        context.startService(intent);
    }

    void notifySuc(Context context, int type, String filePath, long id) {
        Logger2.d(TAG, "notify suc");

        CaptureResult captureResult = new CaptureResult();
        captureResult.isSuccess = true;
        captureResult.type = type;
        captureResult.costTime = System.currentTimeMillis() - beginTime;
        captureResult.rawCaptureFilePath = filePath;
        captureResult.sessionId = id;

        Intent intent = new Intent(context, CaptureResultService.class);
        intent.putExtra("com.baidu.capture.extra.CAPTURE_RESULT", captureResult);
        context.startService(intent);
    }

    /**
     * 按类型查找已注册的Capturer
     *
     * @param clazz Capturer的实现类
     * @return 对应的Capturer对象，没有则返回null
     */
    Capturer getCapture(Class<? extends Capturer> clazz) {
        for (Capturer capture : captures) {
            // Exact class comparison: a subclass of the requested type is not found.
            if (capture.getClass() == clazz) {
                return capture;
            }
        }
        return null;
    }

    /**
     * True only while the last attached view has not been garbage-collected.
     */
    public boolean isAttached() {
        ViewCapture viewCapture = (ViewCapture) getCapture(ViewCapture.class);
        return viewCapture != null && viewCapture.hasAttachedView();
    }

    public void setIjkPlayerForground(boolean ijkPlayerForground) {
        isIjkPlayerForground = ijkPlayerForground;
    }

    public boolean isIjkPlayerForground() {
        return isIjkPlayerForground;
    }

    public interface CaptureCallback {
        /**
         * 开始截图时回调
         *
         * @param type 0或者1
         */
        void onStart(int type);

        void onResult(CaptureResult captureResult);
    }

    static class CaptureEvent {
        Context context;
        long sessionId;
        boolean force;

        CaptureEvent(Context context, long id, boolean force) {
            this.context = context;
            this.sessionId = id;
            this.force = force;
        }

    }
}
