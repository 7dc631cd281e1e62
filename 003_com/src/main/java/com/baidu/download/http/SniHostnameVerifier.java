/*
 * Checks the server certificate with the platform default verifier against the host taken from the
 * request URL, ignoring the hostname that the TLS layer passes in.
 */
package com.baidu.download.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class SniHostnameVerifier implements HostnameVerifier {

    final String host;
    final DefaultConnection owner;

    SniHostnameVerifier(DefaultConnection owner, String host) {
        this.owner = owner;
        this.host = host;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return verifier.verify(this.host, session);
    }
}
