/*
 * Reads a query result from a broadcast's "data" bundle and forwards one (code, path) pair to k.a
 * on every path through onReceive. A missing intent or bundle gives code -1 and an empty path.
 * Otherwise the bundle's code is passed, and the path is taken only when the code is 0.
 */
package com.baidu.tvsafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.common.log.BDLog;

public class QueryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int code = -1;
        String path = "";
        if (intent == null) {
            BDLog.i("QueryReceiver", "intent is null");
            k.a(code, path);
            return;
        }

        Bundle bundle = intent.getBundleExtra("data");
        if (bundle == null) {
            BDLog.i("QueryReceiver", "intent data is null");
            k.a(code, path);
            return;
        }

        // A missing "code" defaults to -1, the same value used when the bundle is absent.
        code = bundle.getInt("code", -1);
        String msg = bundle.getString("msg");
        String productId = bundle.getString("productid");
        BDLog.i("QueryReceiver", "onReceive code: " + code + " msg: " + msg + " productId: " + productId);

        if (code == 0) {
            String version = bundle.getString("version");
            String sha1 = bundle.getString("sha1");
            // path can become null here if the bundle has no "path" entry; version and sha1 are
            // only logged.
            path = bundle.getString("path");
            BDLog.i("QueryReceiver", "onReceive version: " + version + " shal: " + sha1 + " path: " + path);
        }

        k.a(code, path);
    }
}
