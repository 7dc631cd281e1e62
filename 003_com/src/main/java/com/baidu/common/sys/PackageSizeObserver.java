/*
 * Binder callback for getPkgInfoSize: it writes the summed package size into the shared
 * one-element array, then puts a token into the one-slot queue to wake the waiting caller.
 */
package com.baidu.common.sys;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.baidu.common.log.BDLog;

import java.util.concurrent.ArrayBlockingQueue;

final class PackageSizeObserver extends IPackageStatsObserver.Stub {

    final long[] sizeResult;
    final ArrayBlockingQueue queue;

    PackageSizeObserver(long[] sizeResult, ArrayBlockingQueue queue) {
        this.sizeResult = sizeResult;
        this.queue = queue;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {

        // The succeeded flag is not checked. The sum is written before put, so it is in place when
        // the waiter wakes.
        sizeResult[0] = pStats.cacheSize + pStats.codeSize + pStats.dataSize;
        try {
            // The value 1 is only a signal; put waits if the slot is already full.
            this.queue.put(1);
        } catch (InterruptedException e) {
            BDLog.w("PackageManagerUtils", e.toString());
        }
    }
}
