package com.baidu.safehttp.mesalink.jsse;

import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * SSLContext over MesaLink: client sockets only, TLS 1.2 with the cipher suites of CipherSuites.
 * MesaLink checks certificates itself, so the key and trust managers given to init are not used.
 */
public final class MesaLinkSSLContextImpl extends SSLContextSpi {

    /**
     * The parameters every MesaLink socket starts with.
     */
    static final SSLParameters DEFAULT_SSL_PARAMETERS =
            new SSLParameters(CipherSuites.getCipherSuiteNames(), new String[]{"TLSv1.2"});

    public MesaLinkSSLContextImpl() {
    }

    @Override
    protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) {
    }

    /**
     * Throws MesaLinkSSLException when the native layer is missing.
     */
    @Override
    protected SSLSocketFactory engineGetSocketFactory() {
        return new MesaLinkSSLSocketFactoryImpl();
    }

    @Override
    protected SSLServerSocketFactory engineGetServerSocketFactory() {
        throw new UnsupportedOperationException("MesaLink provides client sockets only");
    }

    @Override
    protected SSLEngine engineCreateSSLEngine() {
        throw new UnsupportedOperationException("MesaLink provides no SSLEngine");
    }

    @Override
    protected SSLEngine engineCreateSSLEngine(String host, int port) {
        throw new UnsupportedOperationException("MesaLink provides no SSLEngine");
    }

    @Override
    protected SSLSessionContext engineGetServerSessionContext() {
        return null;
    }

    @Override
    protected SSLSessionContext engineGetClientSessionContext() {
        return null;
    }

    @Override
    protected SSLParameters engineGetDefaultSSLParameters() {
        return new SSLParameters(DEFAULT_SSL_PARAMETERS.getCipherSuites(), DEFAULT_SSL_PARAMETERS.getProtocols());
    }

    @Override
    protected SSLParameters engineGetSupportedSSLParameters() {
        return new SSLParameters(DEFAULT_SSL_PARAMETERS.getCipherSuites(), DEFAULT_SSL_PARAMETERS.getProtocols());
    }
}
