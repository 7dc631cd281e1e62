package com.baidu.reportlib.core;

import com.baidu.reportlib.http.RequestWrapper;

/**
 * Holds a RequestWrapper created for the given server URL in a final field.
 */
public final class ClientHolder {
    public final RequestWrapper client;

    public ClientHolder(String serverUrl) {
        client = new RequestWrapper(serverUrl);
    }
}
