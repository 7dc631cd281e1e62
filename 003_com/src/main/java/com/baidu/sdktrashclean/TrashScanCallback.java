/*
 * Listener that SdkTrashCallbackService calls for scan_start, scan_progress, scan_item and
 * scan_end events.
 */
package com.baidu.sdktrashclean;

public interface TrashScanCallback {

  void onBegin();

  void onScanProgress(int progress);

  void onScanItem(String scanItem);

  void onEnd();
}
