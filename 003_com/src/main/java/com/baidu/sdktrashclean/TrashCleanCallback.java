/*
 * Listener that SdkTrashCallbackService calls for clean_start, clean_progress and clean_end
 * events.
 */
package com.baidu.sdktrashclean;

public interface TrashCleanCallback {

  void onBegin();

  void onCleanProgress(int progress);

  void onEnd();
}
