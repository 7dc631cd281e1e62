/*
 * Stand-in for MesaLink's JNI layer (libmesalink-jni, a native library that this machine lacks).
 * Without the library no native session can be made, so the constructor fails as the real one
 * does when the library is missing; the other calls answer "failed" (0, -1 or empty).
 */
package com.baidu.safehttp.mesalink.jni;

/**
 * One native TLS connection. Calls that return int give 1 on success, as MesaLink does.
 */
public final class MesaLinkSSLSession {

    /**
     * Always throws here: the native session needs libmesalink-jni.
     */
    public MesaLinkSSLSession(MesaLinkSSLContext context) throws MesaLinkSSLException {
        throw new MesaLinkSSLException("libmesalink-jni is not loaded");
    }

    public void free() {
    }

    public int setHostName(String hostName) {
        return 0;
    }

    public int setFileDescriptor(int fd) {
        return 0;
    }

    public void setTimeout(int timeoutMs) {
    }

    public void setAlpnProtocols(byte[] protocols) {
    }

    public byte[] getAlpnSelectedProtocol() {
        return new byte[0];
    }

    public int connect() {
        return 0;
    }

    /**
     * The native error code behind the return value ret of the last call.
     */
    public int getError(int ret) {
        return -1;
    }

    public int read(byte[] buffer, int length) {
        return -1;
    }

    public int write(byte[] buffer, int length) {
        return -1;
    }

    /**
     * The DER encoding of the peer certificate's subject, empty when there is none.
     */
    public byte[] getPeerSubjectDer() {
        return new byte[0];
    }

    public String[] getSubjectAltNames() {
        return new String[0];
    }

    public String getCipherSuite() {
        return null;
    }

    public String getProtocol() {
        return null;
    }
}
