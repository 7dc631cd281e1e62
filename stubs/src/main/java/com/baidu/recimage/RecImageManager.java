/*
 * Stand-in for the maker's image-recognition SDK (com.baidu.recimage, not served by any registry).
 * The real SDK uploads a picture to the maker's face-recognition server and hands back its JSON
 * answer; that server cannot be had here, so the picture goes to the server that the system
 * property recimage.server names (com.baidu.stubserver.RecImageServer on loopback): POST
 * <server>/recognize or <server>/racecompeting with the picture's bytes. Its JSON answer, or the
 * failure, reaches the callbacks below on the main thread; without the setting every request is
 * answered as failed ("no recognition server"). The SDK's own capture of the playing video has no
 * frame to give here and is answered as failed.
 */
package com.baidu.recimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face recognition and looks contest on a captured picture.
 */
public enum RecImageManager {
    instance;

    private static final String NO_SERVER = "no recognition server";
    private static final String NO_PICTURE = "no picture";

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
        request("recognize", filePath, new Answer() {
            @Override
            public void give(boolean success, String errorMsg, JSONObject result) {
                if (recognizationCallback != null) {
                    recognizationCallback.onRecognizationResult(success, errorMsg, captureType, result, info, filePath);
                }
            }
        });
    }

    /** Rates the looks of the faces in the picture at filePath. */
    public void raceCompeting(final SpecialInfo info, final String filePath, final int captureType) {
        RaceCompetingTask.startTime = System.currentTimeMillis();
        request("racecompeting", filePath, new Answer() {
            @Override
            public void give(boolean success, String errorMsg, JSONObject result) {
                if (raceCompetingCallback != null) {
                    raceCompetingCallback.onRaceCompetingResult(success, errorMsg, captureType, result, info, filePath);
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

    /** Takes the server's answer, or the failure, on the main thread. */
    private interface Answer {
        void give(boolean success, String errorMsg, JSONObject result);
    }

    /**
     * Posts the picture at filePath to the server's path on a thread of its own and gives the
     * answer on the main thread.
     */
    private void request(final String path, final String filePath, final Answer answer) {
        busy = true;
        final String server = System.getProperty("recimage.server");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                String errorMsg = server == null ? NO_SERVER : NO_PICTURE;
                if (server != null && filePath != null && !filePath.isEmpty()) {
                    try {
                        result = post(server + "/" + path, Files.readAllBytes(new File(filePath).toPath()));
                        errorMsg = null;
                    } catch (IOException | JSONException e) {
                        errorMsg = e.toString();
                    }
                }
                final JSONObject answered = result;
                final String error = errorMsg;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        answer.give(answered != null, error, answered);
                    }
                });
            }
        }).start();
    }

    private static JSONObject post(String url, byte[] picture) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(picture);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
