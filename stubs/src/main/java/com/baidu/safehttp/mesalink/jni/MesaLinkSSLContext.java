/*
 * Stand-in for MesaLink's JNI layer (libmesalink-jni, a native library that this machine lacks).
 * Without the library no native context can be made, so the constructor fails as the real one
 * does when the library is missing.
 */
package com.baidu.safehttp.mesalink.jni;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSession;

/**
 * A native TLS context and its cache of sessions by host and port.
 */
public final class MesaLinkSSLContext {

    private final Map<String, SSLSession> sessions = new HashMap<>();

    /**
     * Always throws here: the native context needs libmesalink-jni.
     */
    public MesaLinkSSLContext() throws MesaLinkSSLException {
        throw new MesaLinkSSLException("libmesalink-jni is not loaded");
    }

    /**
     * A native context for the protocol version named, e.g. "TLSv1.2". Always throws here, as
     * above.
     */
    public MesaLinkSSLContext(String protocol) throws MesaLinkSSLException {
        throw new MesaLinkSSLException("libmesalink-jni is not loaded");
    }

    /**
     * The session kept for host and port, or null.
     */
    public synchronized SSLSession getCachedSession(String host, int port) {
        return sessions.get(host + ":" + port);
    }

    /**
     * Keeps a session under its peer host and port.
     */
    public synchronized void cacheSession(SSLSession session) {
        sessions.put(session.getPeerHost() + ":" + session.getPeerPort(), session);
    }
}
