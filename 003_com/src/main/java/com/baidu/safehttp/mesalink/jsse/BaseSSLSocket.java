package com.baidu.safehttp.mesalink.jsse;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;

/**
 * Base of the MesaLink sockets: either a socket of its own or a layer over a connected socket, to
 * which the plain socket calls then go. Gives the native layer the file descriptor to use.
 */
abstract class BaseSSLSocket extends SSLSocket {

    /**
     * The connected socket under this one, or null when this socket connects by itself.
     */
    private final Socket wrapped;

    BaseSSLSocket() {
        super();
        wrapped = null;
    }

    BaseSSLSocket(Socket socket) throws SocketException {
        super();
        if (socket == null) {
            throw new SocketException("socket is null");
        }
        wrapped = socket;
    }

    /**
     * The integer file descriptor of the socket that carries the bytes, or -1 when the platform
     * does not give it (outside Android).
     */
    int getFileDescriptor() {
        Socket socket = wrapped != null ? wrapped : this;
        try {
            Method getFd = Socket.class.getMethod("getFileDescriptor$");
            FileDescriptor fd = (FileDescriptor) getFd.invoke(socket);
            Method getInt = FileDescriptor.class.getMethod("getInt$");
            return (Integer) getInt.invoke(fd);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        if (wrapped != null) {
            wrapped.connect(endpoint, timeout);
        } else {
            super.connect(endpoint, timeout);
        }
    }

    @Override
    public void bind(SocketAddress bindpoint) throws IOException {
        if (wrapped != null) {
            wrapped.bind(bindpoint);
        } else {
            super.bind(bindpoint);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (wrapped != null) {
            wrapped.close();
        }
        super.close();
    }

    @Override
    public boolean isClosed() {
        return wrapped != null ? wrapped.isClosed() : super.isClosed();
    }

    @Override
    public boolean isConnected() {
        return wrapped != null ? wrapped.isConnected() : super.isConnected();
    }

    @Override
    public boolean isBound() {
        return wrapped != null ? wrapped.isBound() : super.isBound();
    }

    @Override
    public boolean isInputShutdown() {
        return wrapped != null ? wrapped.isInputShutdown() : super.isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown() {
        return wrapped != null ? wrapped.isOutputShutdown() : super.isOutputShutdown();
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        if (wrapped != null) {
            wrapped.setSoTimeout(timeout);
        } else {
            super.setSoTimeout(timeout);
        }
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException {
        return wrapped != null ? wrapped.getSoTimeout() : super.getSoTimeout();
    }

    @Override
    public InetAddress getInetAddress() {
        return wrapped != null ? wrapped.getInetAddress() : super.getInetAddress();
    }

    @Override
    public InetAddress getLocalAddress() {
        return wrapped != null ? wrapped.getLocalAddress() : super.getLocalAddress();
    }

    @Override
    public int getPort() {
        return wrapped != null ? wrapped.getPort() : super.getPort();
    }

    @Override
    public int getLocalPort() {
        return wrapped != null ? wrapped.getLocalPort() : super.getLocalPort();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return wrapped != null ? wrapped.getRemoteSocketAddress() : super.getRemoteSocketAddress();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return wrapped != null ? wrapped.getLocalSocketAddress() : super.getLocalSocketAddress();
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException {
        if (wrapped != null) {
            wrapped.setTcpNoDelay(on);
        } else {
            super.setTcpNoDelay(on);
        }
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return wrapped != null ? wrapped.getTcpNoDelay() : super.getTcpNoDelay();
    }

    @Override
    public void setKeepAlive(boolean on) throws SocketException {
        if (wrapped != null) {
            wrapped.setKeepAlive(on);
        } else {
            super.setKeepAlive(on);
        }
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return wrapped != null ? wrapped.getKeepAlive() : super.getKeepAlive();
    }

    @Override
    public void shutdownInput() throws IOException {
        if (wrapped != null) {
            wrapped.shutdownInput();
        } else {
            super.shutdownInput();
        }
    }

    @Override
    public void shutdownOutput() throws IOException {
        if (wrapped != null) {
            wrapped.shutdownOutput();
        } else {
            super.shutdownOutput();
        }
    }
}
