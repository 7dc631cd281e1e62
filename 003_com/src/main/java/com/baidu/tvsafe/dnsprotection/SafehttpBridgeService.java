/*
 * Service that hands every bind request the same SafehttpBinder, created once per service instance
 * with this service.
 */
package com.baidu.tvsafe.dnsprotection;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class SafehttpBridgeService extends Service {

    private IBinder mBinder =new SafehttpBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
