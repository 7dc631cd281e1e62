/*
 * Runs a local virus-library update on the Avp engine, logs the outcome, resets avp.code to 0, and
 * then submits the scan that was waiting for the update, if there is one.
 */
package com.baidu.libavp.core;

import com.baidu.common.log.BDLog;
import com.baidu.security.engine.acs.model.AcsLocalVirusLibUpdateInfo;

class VirusLibUpdateTask implements Runnable {
    final Avp avp;

    VirusLibUpdateTask(Avp avp) {
        this.avp = avp;
    }

    @Override
    public void run() {
        String virusVersion = "";
        // This default object stays in place if the engine call throws, so the logging and switch
        // below still have an info to read; the version then stays empty.
        AcsLocalVirusLibUpdateInfo info = new AcsLocalVirusLibUpdateInfo();
        try {
            info = avp.avpScanEngine.updateLocalVirusLibraryWithStatus(false);
            virusVersion = avp.avpScanEngine.getLocalVirusLibraryVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset after the attempt, whether it succeeded or threw.
        avp.code.set(0);

        BDLog.i("Avp", "avpScanEngine updateLocalVirusLibraryWithStatus result : " + info.toString());
        BDLog.i("Avp", " 当前特征库版本是： " + virusVersion + ", \n result : "
                + info.getResult() + " , httpStatus :" + info.getHttpStatus());
        switch (info.getResult()) {
            // 已经是最新版
            case -2:
                BDLog.i("Avp", "特征库已经是最新版本");
                break;
            // 更新成功
            case 1:
                BDLog.i("Avp", "特征库更新成功");
                break;
            // 更新失败
            case -1:
                BDLog.i("Avp", "特征库更新失败,请检查网络连接");
                break;
            default:
                break;
        }
        if (avp.pendingRunnable == null) {
            BDLog.i("Avp", "pendingRunnable = null!!!!");
        } else {
            // Cleared after submitting, so the waiting task is submitted only once.
            avp.submit(avp.pendingRunnable);
            avp.pendingRunnable = null;
        }
    }
}
