/*
 * Stand-in for the Xray APM agent's OkHttp hook (the maker's SDK, not served): it makes the call
 * that it replaced.
 */
package com.baidu.xray.agent.instrument;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Woven in place of OkHttpClient.newCall. */
public final class XrayOkHttpInstrument {

    private XrayOkHttpInstrument() {
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
