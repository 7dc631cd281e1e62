/*
 * Forwards the end of a download to OtaManagerService's handler with the agent key. Completion
 * posts what=2, which the message handler routes to onUpgrade; failure posts what=3 and drops the
 * reason. Prepare, pause and progress events are ignored.
 */
package com.baidu.otasdk.ota;

import com.baidu.commonlib.interfaces.IDownloadListener;

/**
 * finish download switch to next state → upgrade
 */
class AgentDownloadListener implements IDownloadListener {
    final OtaManagerService service;
    final String key;

    AgentDownloadListener(final OtaManagerService service, final String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public void onFinished() {
        service.handler.obtainMessage(2, key).sendToTarget();
    }

    @Override
    public void onFailed(String s) {
        service.handler.obtainMessage(3, key).sendToTarget();
    }

    @Override
    public void onPrepare() {

    }
    @Override
    public void onPaused() {

    }
    @Override
    public void onProgress(float v) {

    }
}
