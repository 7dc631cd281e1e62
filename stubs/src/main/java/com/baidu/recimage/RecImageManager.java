/*
 * Stand-in for the maker's image-recognition SDK (com.baidu.recimage, not served by any registry).
 * The real SDK uploads a picture to the maker's face-recognition server and hands back its JSON
 * answer; that server cannot be had here, so every request is answered as failed ("no recognition
 * server"), on the main thread, the way the SDK answers a failed request. The Cast app's result
 * screens take the answers through the two callbacks below, where a run can also hand them results.
 */
package com.baidu.recimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Face recognition and looks contest on a captured picture.
 */
public enum RecImageManager {
    instance;

    private static final String NO_SERVER = "no recognition server";

    private Context context;
    private volatile boolean busy;
    private OnRecognizationCallback recognizationCallback;
    private OnRaceCompetingCallback raceCompetingCallback;

    /** Told the answer of a face recognition request. */
    public interface OnRecognizationCallback {
        void onRecognizationResult(boolean success, String errorMsg, int captureType, JSONObject result,
                SpecialInfo info, String filePath);
    }

    /** Told the answer of a looks contest request. */
    public interface OnRaceCompetingCallback {
        void onRaceCompetingResult(boolean success, String errorMsg, int captureType, JSONObject result,
                SpecialInfo info, String filePath);
    }

    /** Posted (EventBus) to show one of the progress views: its id (0: the in-progress view) and the state. */
    public static class ShowProgressViewEvent {
        public final int viewId;
        public final int type;

        public ShowProgressViewEvent(int viewId, int type) {
            this.viewId = viewId;
            this.type = type;
        }
    }

    /** Posted (EventBus) to clear the face picture and its overlay. */
    public static class HideFaceImageViewEvent {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Whether a request is waiting for its answer. */
    public boolean isBusy() {
        return busy;
    }

    public void setOnRecognizationCallback(OnRecognizationCallback callback) {
        this.recognizationCallback = callback;
    }

    public void setOnRaceCompetingCallback(OnRaceCompetingCallback callback) {
        this.raceCompetingCallback = callback;
    }

    /** Recognizes the faces in the picture at filePath. */
    public void recognize(final SpecialInfo info, final String filePath, final int captureType) {
        RecognizeTask.startTime = System.currentTimeMillis();
        busy = true;
        answer(new Runnable() {
            @Override
            public void run() {
                busy = false;
                if (recognizationCallback != null) {
                    recognizationCallback.onRecognizationResult(false, NO_SERVER, captureType, null, info, filePath);
                }
            }
        });
    }

    /** Rates the looks of the faces in the picture at filePath. */
    public void raceCompeting(final SpecialInfo info, final String filePath, final int captureType) {
        RaceCompetingTask.startTime = System.currentTimeMillis();
        busy = true;
        answer(new Runnable() {
            @Override
            public void run() {
                busy = false;
                if (raceCompetingCallback != null) {
                    raceCompetingCallback.onRaceCompetingResult(false, NO_SERVER, captureType, null, info, filePath);
                }
            }
        });
    }

    /** Captures the playing video itself and recognizes its faces (capture type 2: the SDK's own). */
    public void captureAndrecognize(Context context, SpecialInfo info) {
        recognize(info, "", 2);
    }

    /** Captures the playing video itself and rates its faces (capture type 2: the SDK's own). */
    public void captureAndraceCompeting(Context context, SpecialInfo info) {
        raceCompeting(info, "", 2);
    }

    private void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
