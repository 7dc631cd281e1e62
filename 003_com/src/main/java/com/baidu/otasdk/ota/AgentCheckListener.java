/*
 * Turns the result of an agent's update check into messages on OtaManagerService's handler, tagged
 * with the agent's key. A failure posts what=1 with the key. A success parses the JSON reply into
 * a new UpgradeTask's version and sha1 and posts it as what=0, so all later work runs on the
 * handler's thread.
 */
package com.baidu.otasdk.ota;

import android.util.Log;

import com.baidu.commonlib.interfaces.ICheckUpdateListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听checkUpdate，成功或失败分别回调、处理
 */
class AgentCheckListener implements ICheckUpdateListener {
    final OtaManagerService service;
    final String key;

    AgentCheckListener(final OtaManagerService service, final String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public void onFail(String code) {
        Log.d(OtaManagerService.LOG_TAG , "key: " + key);
        // The failure code is dropped; only the key reaches the handler.
        service.handler.obtainMessage(1, key).sendToTarget();
    }

    @Override
    public void onSuccess(String code, String json) {
        Log.d(OtaManagerService.LOG_TAG , "agent key: " + key);
        // UpgradeTask is an inner class of the service, so it is created through the service
        // instance.
        OtaManagerService.UpgradeTask task = service.new UpgradeTask(key);
        try {
            JSONObject js = new JSONObject(json);
            task.version = js.getString("version");
            task.sha1 = js.getString("sha1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        service.handler.obtainMessage(0, task).sendToTarget();
    }
}
