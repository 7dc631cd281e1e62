/*
 * Periodic task that runs the wrapper's auto-clean check only when PackageManagerUtils reports the
 * main process as not running; otherwise it logs and skips that round.
 */
package com.baidu.wrapper;

import com.baidu.common.log.BDLog;
import com.baidu.common.sys.PackageManagerUtils;

class TrashDetectRunnable implements Runnable {

    final TvShiledWrapper wrapper;

    TrashDetectRunnable(TvShiledWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        if (PackageManagerUtils.isMainProcessRunning(wrapper.contextRef.get())) {
            BDLog.i(TvShiledWrapper.logTag, "MainProcessRunning TvShiledWrapper trash do not to detect");
            return;
        }
        BDLog.i(TvShiledWrapper.logTag, "TvShiledWrapper trash do detect");
        wrapper.runAutoCleanCheck();
    }
}
