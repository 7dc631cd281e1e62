/*
 * Background intent handler whose only job is to start SafeEnvPerceptionService, tagging the start
 * intent with a from extra that names this service.
 */
package com.baidu.libsep;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.common.log.BDLog;

public class DaemonDlnaService extends IntentService {

    public DaemonDlnaService() {
        super("DaemonDlnaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BDLog.i("DaemonDlnaService", "DaemonDlnaService onHandleIntent");
        Intent service = new Intent(this, SafeEnvPerceptionService.class);
        service.putExtra("from", "DaemonDlnaService");
        startService(service);
    }
}
