/*
 * Adapts the TVH Callback for a domain-to-IP lookup to a GetIPsByDomainCallback, logging the
 * domain on begin and unpacking the result pair on end.
 */
package com.baidu.wrapper;

import android.util.Pair;

import com.baidu.common.log.BDLog;
import com.baidu.tvshield.ac.Callback;

import java.util.Arrays;
import java.util.List;

class GetIpsByDomainCallback extends Callback {

    final NetEnvDetectCore core;
    final String domain;
    final NetEnvDetectCore.GetIPsByDomainCallback callback;

    GetIpsByDomainCallback(NetEnvDetectCore core, String domain, NetEnvDetectCore.GetIPsByDomainCallback callback) {
        this.core = core;
        this.domain = domain;
        this.callback = callback;
    }

    @Override
    public Object onBegin(Object... arguments) {
        BDLog.i("ShiledWrapper", "getIPsUrlByDomainUrl begin " + domain);

        if (callback != null) {
            callback.onBegin();
        }

        return super.onBegin(arguments);
    }

    @Override
    public Object onEnd(Object... arguments) {
        if (arguments != null && arguments.length > 0) {
            // The first argument is taken as a Pair of a status code and an IP array; with null or
            // empty arguments the callback gets no onEnd at all.
            Pair<Integer, String[]> result = (Pair<Integer, String[]>) arguments[0];
            int code = result.first;
            BDLog.i("ShiledWrapper", "getIPsByDomain onEnd " + code);
            List<String> xIPs = null;
            // Only code 1 with a non-null array yields a list, a fixed-size view over that array;
            // any other code passes null, e.g. code 0 gives onEnd(0, null).
            if (code == 1) {
                if (result.second != null) {
                    xIPs = Arrays.asList(result.second);
                    for (String s : result.second) {
                        BDLog.i("getIPsByDomain", s);
                    }
                }
            }
            if (callback != null) {
                callback.onEnd(code, xIPs);
            }
        }
        return super.onEnd(arguments);
    }
}
