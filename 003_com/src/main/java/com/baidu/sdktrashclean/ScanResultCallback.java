/*
 * Receives a scan run's begin, item, progress and end events and forwards each to
 * CooperativeCommunicationBridge. It sums item sizes, skipping trash type 4. At the end it clears
 * SdkTrashService.scanning so another scan may start. It then reports the formatted total together
 * with the free space on the data partition.
 */
package com.baidu.sdktrashclean;

import c.b.libccb.inner.CooperativeCommunicationBridge;

import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;
import com.baidu.tvshield.ac.Callback;

import org.json.JSONObject;

class ScanResultCallback extends Callback {
    final SdkTrashService service;
    /**
     * Byte total for the current scan, reset in onBegin since a single instance is reused across
     * scans.
     */
    private long scannedSize;

    ScanResultCallback(SdkTrashService sdkTrashService) {
        this.service = sdkTrashService;
    }

    @Override
    public Object onBegin(Object... objects) {
        scannedSize = 0L;
        CooperativeCommunicationBridge.postScanStart(service);
        BDLog.i("SdkTrashService", "垃圾扫描开始");
        return super.onBegin(objects);
    }

    @Override
    public Object onEnd(Object... objects) {
        // Cleared first, so startScan accepts a new scan even while the end report below is still
        // running.
        SdkTrashService.scanning.set(false);
        final String totalSize = SdkTrashService.formatSize(scannedSize);
        final String availableSize = SdkTrashService.formatSize(SdkTrashService.getAvailableStorage());
        BDLog.i("SdkTrashService", "垃圾扫描完成，总共发现垃圾" + totalSize + "，剩余空间 " + availableSize);
        CooperativeCommunicationBridge.postScanEnd(service);
        Reporter.getInstance().reportTrashScanDetail(totalSize, availableSize);
        return super.onEnd(objects);
    }

    @Override
    public Object onProgress1(Object... objects) {
        // The item arrives as a JSONObject. Its JSON text is forwarded unchanged, and the same
        // object is then parsed into a TrashItem for the size total.
        CooperativeCommunicationBridge.postScanItem(service, objects[0].toString());
        SdkTrashService.TrashItem item = new SdkTrashService.TrashItem((JSONObject) objects[0]);
        // Items of trash type 4 are not counted in the total
        if (item.trashType != 4) {
            scannedSize += item.size;
        }
        BDLog.i("SdkTrashService", "item: " + objects[0].toString());
        return super.onProgress1(objects);
    }

    @Override
    public Object onProgress2(Object... objects) {
        // Expects a percentage as an int in objects[0] and a String in objects[1]; other types
        // make the cast on the next line throw.
        BDLog.i("SdkTrashService", "扫描中，进度" + objects[0] + "% " + objects[1]);
        CooperativeCommunicationBridge.postScanProgress(service, (int) objects[0], (String) objects[1]);
        return super.onProgress2(objects);
    }

}
