package com.baidu.ned;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.common.log.BDLog;

import org.greenrobot.eventbus.EventBus;

/**
 * Main-process end of the Wi-Fi and DNS detection: NetEnvDetectService, in the :net process, sends
 * each result here as the JSON extra "netEnvRet"; this service keeps it as the in-memory result of
 * DnsCheckEntry and posts it to this process's listeners as a NetEnvEvent.
 */
public class NetEnvIntentService extends IntentService {

    private static final String TAG = "ShiledWrapper";

    /**
     * One detection result, the JSON {"datas":{...},"state":{"code":..,"checktime":..}}.
     */
    public static class NetEnvEvent {
        public final String netEnvInfo;

        public NetEnvEvent(String netEnvInfo) {
            this.netEnvInfo = netEnvInfo;
        }
    }

    public NetEnvIntentService() {
        super("NetEnvIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String json = intent.getStringExtra("netEnvRet");
        BDLog.i(TAG, "NetEnvIntentService netEnvRet " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        DnsCheckEntry.resultJson = json;
        EventBus.getDefault().post(new NetEnvEvent(json));
    }
}
