/*
 * Receives a clean run's begin, per-item progress and end events and forwards each to
 * CooperativeCommunicationBridge. Along the way it sums the sizes of the cleaned items. At the end
 * it clears SdkTrashService.cleaning, which startClean set, and reports the formatted total.
 */
package com.baidu.sdktrashclean;

import c.b.libccb.inner.CooperativeCommunicationBridge;

import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.tvshield.ac.Callback;

class CleanResultCallback extends Callback {
    final SdkTrashService service;
    /**
     * Running total of cleaned bytes, reset in onBegin because a single instance serves every
     * clean run of its service.
     */
    private long cleanedSize;

    CleanResultCallback(SdkTrashService service) {
        cleanedSize = 0;
        this.service = service;
    }

    @Override
    public Object onBegin(Object... objects) {
        cleanedSize = 0L;
        CooperativeCommunicationBridge.postCleanStart(service);
        return super.onBegin(objects);
    }

    @Override
    public Object onEnd(Object... objects) {
        // Clearing the flag is what lets the next startClean call pass its compareAndSet.
        SdkTrashService.cleaning.set(false);
        CooperativeCommunicationBridge.postCleanEnd(service);
        final String totalCleaned = SdkTrashService.formatSize(cleanedSize);
        Reporter.getInstance().reportTrashCleanDetail(totalCleaned);
        BDLog.i("SdkTrashService", "垃圾清理完成，总计清理" + cleanedSize);
        return super.onEnd(objects);
    }

    @Override
    public Object onProgress1(Object... objects) {
        // Expects the event arguments in order as op (int), type (int), size (long) and path
        // (String). Any other types make these casts throw ClassCastException.
        int op = (int) objects[0];
        int type = (int) objects[1];
        long size = (long) objects[2];
        String res = (String) objects[3];
        BDLog.i("SdkTrashService", "clean progress: " + op + "type: " + type + "size: " + size + "path: " + res);
        CooperativeCommunicationBridge.postCleanProgress(service, op, res);
        // Items of trash type 4 are not counted in the total
        if (type != 4) {
            cleanedSize += size;
        }
        return super.onProgress1(objects);
    }
}
