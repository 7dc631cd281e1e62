/*
 * Implements the DNS check hook by logging and then handing a "check" service request, with the
 * given context, to CooperativeCommunicationBridge.
 */
package com.baidu.checker;

import android.content.Context;
import android.util.Log;

import c.b.libccb.inner.CooperativeCommunicationBridge;

import com.baidu.wrapper.IDnsChecker;

public class AppDnsChecker implements IDnsChecker {

    @Override
    public void check(Context context) {
        Log.i("AppDnsChecker", "AppDnsChecker check");
        CooperativeCommunicationBridge.requestService(context, "check");
    }
}
