package com.baidu.safehttp.mesalink.jsse;

import com.baidu.safehttp.mesalink.jni.MesaLinkSSLContext;
import com.baidu.safehttp.mesalink.jni.MesaLinkSSLException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Makes MesaLink client sockets over one native context.
 */
public final class MesaLinkSSLSocketFactoryImpl extends SSLSocketFactory {

    private MesaLinkSSLContext context;

    /**
     * Throws MesaLinkSSLException when the native context cannot be made.
     */
    public MesaLinkSSLSocketFactoryImpl() throws MesaLinkSSLException {
        context = new MesaLinkSSLContext();
    }

    /**
     * Makes the native context anew for the protocol version named, e.g. "TLSv1.2".
     */
    void setProtocol(String protocol) throws MesaLinkSSLException {
        context = new MesaLinkSSLContext(protocol);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return CipherSuites.getCipherSuiteNames();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return CipherSuites.getCipherSuiteNames();
    }

    /**
     * A TLS layer over the connected socket s. The autoClose flag is not used: closing the TLS
     * socket always closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return new MesaLinkSSLSocketImpl(context, s, host, port);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return new MesaLinkSSLSocketImpl(context, host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return new MesaLinkSSLSocketImpl(context, host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return new MesaLinkSSLSocketImpl(context, host.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return new MesaLinkSSLSocketImpl(context, address.getHostAddress(), port, localAddress, localPort);
    }
}
