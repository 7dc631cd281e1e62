/*
 * Receives TrashScanResultInfo events and routes them by their type string to the static scan or
 * clean listener. The scan listener takes priority: while it is set, clean events are dropped.
 * Each listener is cleared after its end event, so a listener receives one run. Unrecognized types
 * are ignored, and every event still reaches the superclass.
 */
package com.baidu.sdktrashclean;

import c.b.libccb.DefaultResultService;
import c.b.libccb.model.TrashScanResultInfo;

import com.baidu.common.log.BDLog;

public class SdkTrashCallbackService extends DefaultResultService {
    /**
     * Static and public, so a caller registers a listener by assignment before starting a run;
     * scan_end sets it back to null.
     */
    public static TrashScanCallback scanCallback;
    public static TrashCleanCallback cleanCallback;

    @Override
    public void onTrashResult(TrashScanResultInfo info) {
        BDLog.i("SdkTrashCallbackService", "type: " + info.type);
        // A clean listener is consulted only when no scan listener is set.
        if (scanCallback != null) {
            switch (info.type) {
                case "scan_progress":
                    scanCallback.onScanProgress(info.progress);
                    break;
                case "scan_item":
                    scanCallback.onScanItem(info.content);
                    break;
                case "scan_start":
                    scanCallback.onBegin();
                    break;
                case "scan_end":
                    scanCallback.onEnd();
                    scanCallback = null;
                    break;
            }
        } else if (cleanCallback != null) {
            switch (info.type) {
                case "clean_start":
                    cleanCallback.onBegin();
                    break;
                case "clean_progress":
                    cleanCallback.onCleanProgress(info.progress);
                    break;
                case "clean_end":
                    cleanCallback.onEnd();
                    cleanCallback = null;
                    break;
            }
        }
        // Runs for every event, whether or not a listener handled it.
        super.onTrashResult(info);
    }
}
