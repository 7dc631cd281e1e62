/*
 * Base for services that receive a capture result: IntentService runs onHandleIntent on its worker
 * thread, which reads the CaptureResult stored under the CAPTURE_RESULT extra and passes it to the
 * subclass's onCaptureResult. A null intent or a missing extra is dropped without any call.
 */
package com.baidu.capture;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * IntentService的本质就是是一个HandlerThread和一个Handler的工具类
 */

public abstract class AbstractCaptureResultService extends
        IntentService {

    public AbstractCaptureResultService() {
        super(AbstractCaptureResultService.class.getSimpleName());

    }

    /**
     * 事件处理的入口函数
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("AbsCaptureResultService", "onHandleIntent");
        if (null != intent) {
            CaptureResult result = (CaptureResult) intent.getSerializableExtra("com.baidu.capture.extra.CAPTURE_RESULT");
            if (result != null) {
                onCaptureResult(result);
            }
        }
    }


    public abstract void onCaptureResult(CaptureResult result);
}
