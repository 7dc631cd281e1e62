package com.baidu.roo.guardfunc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The vulnerability scan as a service: each start runs a scan whose results ResultReporter posts
 * through the bridge; VulnDetectWrapper stops the service when the scan ends.
 */
public class SvcService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VulnDetectWrapper.init(getApplicationContext());
        VulnDetectWrapper.scan(new ResultReporter(this), false);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
