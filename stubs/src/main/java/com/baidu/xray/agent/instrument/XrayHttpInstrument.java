/*
 * Stand-in for the Xray APM agent's URLConnection hook (the maker's SDK, not served): it returns
 * the connection that it was given.
 */
package com.baidu.xray.agent.instrument;

import java.net.URLConnection;

/** Woven around URL.openConnection. */
public final class XrayHttpInstrument {

    private XrayHttpInstrument() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
