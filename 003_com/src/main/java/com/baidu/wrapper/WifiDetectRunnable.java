/*
 * Hourly task that starts NetEnvDetectService with the wrapper's context; exceptions from the
 * start are caught and printed because a throwing task stops its fixed-rate repetition.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;
import com.baidu.ned.NetEnvDetectService;

class WifiDetectRunnable implements Runnable {

    final TvShiledWrapper wrapper;

    WifiDetectRunnable(TvShiledWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        BDLog.i(TvShiledWrapper.logTag, "TvShiledWrapper wifi do detect");
        try {
            NetEnvDetectService.startService(wrapper.contextRef.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
