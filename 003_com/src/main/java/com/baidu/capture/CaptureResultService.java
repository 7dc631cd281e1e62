/*
 * Records the latest capture's path, cost and type in static fields, which each new result
 * overwrites, then forwards the result to CaptureManager.
 */
package com.baidu.capture;

import com.baidu.common.LogUtil;

public class CaptureResultService extends
        AbstractCaptureResultService {

    public static String capturePath;
    public static int captureType;
    public static long captureCostTime;

    @Override
    public void onCaptureResult(CaptureResult result) {
        LogUtil.d("CaptureResultService", result.toString());
        capturePath = result.rawCaptureFilePath;
        captureCostTime = result.costTime;
        captureType = result.type;
        CaptureManager.instance.notify(result);
    }
}
