/*
 * Callbacks UpdateManager uses to gate checks, prompt the user and report failed downloads.
 */
package com.baidu.rootv;

public interface UpdateListener {

    boolean isBusy();

    boolean isSuspended();

    void onDownloadFailed();

    void showUpdatePrompt(UpdateManager.UpdateCallback callback);

}
