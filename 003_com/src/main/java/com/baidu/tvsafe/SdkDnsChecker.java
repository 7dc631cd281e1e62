/*
 * Implements IDnsChecker by logging and delegating to IoTSecurity.checkDnsStatus(); the supplied
 * context is not used.
 */
package com.baidu.tvsafe;

import android.content.Context;
import android.util.Log;

import com.baidu.wrapper.IDnsChecker;

public class SdkDnsChecker implements IDnsChecker {
    @Override
    public void check(Context context) {
        Log.i("SdkDnsChecker", "SdkDnsChecker check");
        IoTSecurity.checkDnsStatus();
    }
}
