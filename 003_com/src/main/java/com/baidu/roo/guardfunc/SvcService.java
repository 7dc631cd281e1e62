package com.baidu.roo.guardfunc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The vulnerability scan as a service: each start runs a scan whose results ResultReporter posts
 * through the bridge; VulnDetectWrapper stops the service when the scan ends.
 */
public class SvcService extends Service {

    /** Held here: VulnDetectWrapper keeps its callback only weakly. */
    private ResultReporter reporter;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        reporter = new ResultReporter(this);
        VulnDetectWrapper.init(getApplicationContext());
        VulnDetectWrapper.scan(reporter, false);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
