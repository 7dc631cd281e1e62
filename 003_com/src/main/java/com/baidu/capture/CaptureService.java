/*
 * Runs a screen capture off the main thread: startCapture sends an intent with the CAPTURE action
 * and a session id, and onHandleIntent, on the IntentService worker thread, passes matching
 * intents to handleActionCapture. That initializes CaptureManager and uses MediaProjectionCapture
 * on API 21 and above, where the MediaProjection API exists. Older devices get error code 2
 * through notifyError with the same session id.
 */
package com.baidu.capture;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class CaptureService extends IntentService {
    public CaptureService() {
        super("CaptureService");
    }

    public static void startCapture(Context context, long sessionId) {
        Log.i("CaptureService", "startCapture");
        Intent intent = new Intent(context, CaptureService.class);
        intent.setAction("com.baidu.capture.action.CAPTURE");
        intent.putExtra("com.baidu.capture.param.SESSIONID", sessionId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("CaptureService", "onHandleIntent");
        if (null != intent) {
            final String action = intent.getAction();
            // A missing session id reads as 0.
            final long sessionId = intent.getLongExtra("com.baidu.capture.param.SESSIONID", 0L);
            if ("com.baidu.capture.action.CAPTURE".equals(action)) {
                handleActionCapture(sessionId);
            }
        }
    }

    private void handleActionCapture(long sessionId) {
        Log.i("CaptureService", "handleActionCapture");
        CaptureManager.instance.init(getApplicationContext());
        if (Build.VERSION.SDK_INT >= 21) {
            CaptureManager.instance.getCapture(MediaProjectionCapture.class)
                    .capture(getApplicationContext(), sessionId, true);
        } else {
            CaptureManager.instance.notifyError(getApplicationContext(),
                    2, "not support", sessionId);
        }
    }
}
