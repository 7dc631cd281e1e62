/*
 * Reports an upgrade's outcome to OtaManagerService's handler with the agent key. Success posts
 * what=4, routed to onUpdateFileReady; failure posts what=5, routed to onVerifyFailed, and drops
 * the reason. Progress is ignored.
 */
package com.baidu.otasdk.ota;

import com.baidu.commonlib.interfaces.IUpgradeListener;

/***
 * 监听升级结果，执行成功、或失败的回调
 * 回调都是Handler的方式
 */
class AgentUpgradeListener implements IUpgradeListener {
    final OtaManagerService service;
    final String key;

    AgentUpgradeListener(final OtaManagerService service, final String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public void onSuccess() {
        service.handler.obtainMessage(4, key).sendToTarget();
    }

    @Override
    public void onFailed(String s) {
        service.handler.obtainMessage(5, key).sendToTarget();
    }

    @Override
    public void onProgress(int i) {

    }
}
