/*
 * Scheduled task that starts the OTA service, then stores the current time under
 * laststartotaservicetime, which scheduleOtaService reads to shorten the delay before the first
 * run.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;

class OtaStartRunnable implements Runnable {

    final TvShiledWrapper wrapper;

    OtaStartRunnable(TvShiledWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        BDLog.i(TvShiledWrapper.logTag, "TvShiledWrapper startOtaService");
        wrapper.startOtaService();
        wrapper.preferences.edit().putLong("laststartotaservicetime", System.currentTimeMillis()).apply();
    }
}
