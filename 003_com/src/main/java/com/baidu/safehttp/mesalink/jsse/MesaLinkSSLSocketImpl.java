/*
 * Implements an SSLSocket whose TLS work is done by a native MesaLink session. The constructors
 * open, bind or wrap the TCP socket and allocate that native session. startHandshake then gives
 * the session the host name and the socket's file descriptor and runs the native connect. After
 * the first successful handshake to a host and port, a MesaSSLSession configured from the native
 * session is stored in the shared context's cache, and getSession reads it back from there. The
 * streams exist only once startHandshake has run, and they read and write through the native
 * session. close frees the native session before closing the socket.
 */
package com.baidu.safehttp.mesalink.jsse;

import androidx.annotation.NonNull;

import com.baidu.safehttp.log.Logger;
import com.baidu.safehttp.mesalink.jni.MesaLinkSSL;
import com.baidu.safehttp.mesalink.jni.MesaLinkSSLContext;
import com.baidu.safehttp.mesalink.jni.MesaLinkSSLException;
import com.baidu.safehttp.mesalink.jni.MesaLinkSSLSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.CertificateException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;

final class MesaLinkSSLSocketImpl extends BaseSSLSocket {

    private static final String TAG = "MesaLinkSSLSocketImpl";
    /**
     * Shared context that owns the per-host-and-port session cache that startHandshake fills and
     * getSession reads.
     */
    private final MesaLinkSSLContext context;
    private final String hostName;
    private final int port;
    /**
     * Native session allocated in every constructor; it is freed by close, or by a constructor
     * whose bind or connect throws.
     */
    private final MesaLinkSSLSession session;
    /**
     * Per-socket parameters seeded with the default suites and protocols. setEnabledCipherSuites
     * and getEnabledCipherSuites work on this object.
     */
    private final SSLParameters sslParameters = new SSLParameters(
        MesaLinkSSLContextImpl.DEFAULT_SSL_PARAMETERS.getCipherSuites(),
        MesaLinkSSLContextImpl.DEFAULT_SSL_PARAMETERS.getProtocols());
    /**
     * Null until startHandshake runs; getInputStream and getOutputStream use null to decide
     * whether to start the handshake.
     */
    private SocketInputStream is;
    private SocketOutputStream os;
    /**
     * Static, so a single lock covers every socket's check-then-cache step in startHandshake. Two
     * concurrent handshakes to the same host and port then cannot both store a session.
     */
    private static final Object SESSION_LOCK = new Object();

    /**
     * Resolves the host and connects with timeout 0, which blocks until the connect completes. A
     * null hostname resolves through InetAddress.getByName(null), giving a loopback address. The
     * handshake does not start here.
     */
    MesaLinkSSLSocketImpl(final MesaLinkSSLContext context, final String hostname, final int port)
        throws IOException {
        super();
        this.context = context;
        this.hostName = hostname;
        this.port = port;
        session = new MesaLinkSSLSession(context);
        final InetSocketAddress remoteAddress;
        if (hostname != null) {
            remoteAddress = new InetSocketAddress(hostname, port);
        } else {
            remoteAddress = new InetSocketAddress(InetAddress.getByName(null), port);
        }
        try {
            connect(remoteAddress, 0);
        } catch (IOException e) {
            // Freeing before rethrowing keeps a failed constructor from leaking the native
            // session, since no socket is returned for close to be called on.
            session.free();
            throw e;
        }
    }

    /**
     * Binds to the given local address and port before resolving and connecting. A failure in the
     * bind or the connect frees the native session, as in the other connecting constructor.
     */
    MesaLinkSSLSocketImpl(final MesaLinkSSLContext context, final String hostname, final int port,
        final InetAddress localAddress, final int localPort) throws IOException {
        super();
        this.context = context;
        this.hostName = hostname;
        this.port = port;
        session = new MesaLinkSSLSession(context);
        try {
            bind(new InetSocketAddress(localAddress, localPort));
            final InetSocketAddress remoteAddress;
            if (hostname != null) {
                remoteAddress = new InetSocketAddress(hostname, port);
            } else {
                remoteAddress = new InetSocketAddress(InetAddress.getByName(null), port);
            }
            connect(remoteAddress, 0);
        } catch (IOException e) {
            session.free();
            throw e;
        }
    }

    /**
     * Wraps a socket that must already be connected. The check runs before the native session is
     * allocated, so the exception path has nothing to free.
     */
    MesaLinkSSLSocketImpl(final MesaLinkSSLContext context, final Socket socket, final String hostName,
        final int port) throws SocketException, MesaLinkSSLException {
        super(socket);
        if (!socket.isConnected()) {
            throw new SocketException("Underlying socket is not connected");
        }
        this.context = context;
        this.hostName = hostName;
        this.port = port;
        session = new MesaLinkSSLSession(context);
    }

    /**
     * Both bounds are exclusive: 0x03000001 counts as a handshake error, while 0x03000000 and
     * 0x04000000 do not.
     */
    private static boolean isHandshakeError(final int err) {
        return err > 0x03000000 && err < 0x04000000;
    }

    @Override
    public void addHandshakeCompletedListener(final HandshakeCompletedListener handshakeCompletedListener) {
        // TODO: Not implemented.
    }

    @Override
    public void close() throws IOException {
        // The native session is released first; the socket is then closed by the superclass.
        session.free();
        super.close();
    }

    public byte[] getAlpnSelectedProtocol() {
        Logger.info(TAG, "getAlpnSelectedProtocol called");
        // Reads the protocol straight from the native session, which received the offered list
        // through setAlpnProtocols.
        return session.getAlpnSelectedProtocol();
    }

    @Override
    public boolean getEnableSessionCreation() {
        // TODO: Not implemented.
        return false;
    }

    @Override
    public String[] getEnabledCipherSuites() {
        return sslParameters.getCipherSuites();
    }

    @Override
    public String[] getEnabledProtocols() {
        // Always reports TLSv1.2, whatever is passed to setEnabledProtocols.
        return new String[]{"TLSv1.2"};
    }

    @Override
    public InputStream getInputStream() {
        // The streams are made by the handshake, which runs here if the caller has not started it.
        if (is == null) {
            startHandshake();
        }
        return is;
    }

    @Override
    public boolean getNeedClientAuth() {
        // TODO: Not implemented.
        return false;
    }

    @Override
    public OutputStream getOutputStream() {
        // Same lazy handshake as getInputStream: the first call to either stream getter starts the
        // handshake if it has not run.
        if (os == null) {
            startHandshake();
        }
        return os;
    }

    @Override
    public SSLParameters getSSLParameters() {
        // Returns the live field, so changes a caller makes through it show up in
        // getEnabledCipherSuites.
        return sslParameters;
    }

    @Override
    public SSLSession getSession() {
        // Comes from the context cache keyed by host and port, not from this socket's native
        // session. startHandshake treats the lookup as possibly null.
        return context.getCachedSession(hostName, port);
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return MesaLinkSSLContextImpl.DEFAULT_SSL_PARAMETERS.getCipherSuites();
    }

    @Override
    public String[] getSupportedProtocols() {
        return MesaLinkSSLContextImpl.DEFAULT_SSL_PARAMETERS.getProtocols();
    }

    @Override
    public boolean getUseClientMode() {
        // TODO: Not implemented
        return true;
    }

    @Override
    public boolean getWantClientAuth() {
        // TODO: Not implemented
        return false;
    }

    @Override
    public void removeHandshakeCompletedListener(final HandshakeCompletedListener handshakeCompletedListener) {
        // TODO: Not implemented
    }

    public void setAlpnProtocols(final byte[] protocols) {
        Logger.info(TAG, "setAlpnProtocols called " + new String(protocols));
        session.setAlpnProtocols(protocols);
    }

    @Override
    public void setEnableSessionCreation(final boolean flag) {
        // TODO: Not implemented
    }

    @Override
    public void setEnabledCipherSuites(final String[] suites) {
        sslParameters.setCipherSuites(suites);
    }

    @Override
    public void setEnabledProtocols(final String[] protocols) {
        // TODO: Not implemented
    }

    @Override
    public void setNeedClientAuth(final boolean need) {
        // TODO: Not implemented
    }

    @Override
    public synchronized void setSoTimeout(final int timeout) throws SocketException {
        // The timeout goes to both the Java socket and the native session, so native reads and
        // writes get the same limit.
        super.setSoTimeout(timeout);
        session.setTimeout(timeout);
    }

    @Override
    public void setUseClientMode(final boolean mode) {
        // TODO: Not implemented
    }

    @Override
    public void setWantClientAuth(final boolean want) {
        // TODO: Not implemented
    }

    /**
     * Declares no checked exceptions, yet it fails with IOException or SSLHandshakeException;
     * these pass through sneakyThrow. Each native step signals success by returning exactly 1.
     */
    @Override
    public void startHandshake() {
        try {
            // Both streams are assigned before the native steps. After a failed attempt is and os
            // are therefore non-null, and a later getInputStream or getOutputStream will not start
            // the handshake again.
            os = new SocketOutputStream();
            is = new SocketInputStream();
            if (session.setHostName(hostName) != 1) {
                Logger.error(TAG, "setHostName failed " + hostName);
                throw new IOException("Failed to set hostname:" + hostName);
            }
            // The native session does its I/O on the same descriptor as this socket.
            if (session.setFileDescriptor(getFileDescriptor()) != 1) {
                Logger.error(TAG, "Failed to set file descriptor");
                throw new IOException("Failed to set file descriptor");
            }
            final int ret = session.connect();
            if (ret != 1) {
                Logger.error(TAG, "connect failed.");
                // The return code is turned into an error number. Numbers in the isHandshakeError
                // range become an SSLHandshakeException whose cause is a CertificateException; any
                // other number becomes a plain IOException.
                final int err = session.getError(ret);
                final String msg =
                    "MesaLinkSSL_connect failed. err = " + err + ", " + MesaLinkSSL.getErrorString(err);
                final IOException e;
                if (isHandshakeError(err)) {
                    e = new SSLHandshakeException(msg);
                    e.initCause(new CertificateException());
                } else {
                    e = new IOException(msg);
                }
                throw e;
            }
            // Only the first successful handshake for a given host and port creates and caches a
            // MesaSSLSession. Later handshakes keep the one already stored.
            synchronized(SESSION_LOCK) {
                MesaSSLSession cachedSession = (MesaSSLSession)context.getCachedSession(hostName, port);
                if (cachedSession == null) {
                    cachedSession = new MesaSSLSession(hostName, port);
                    cachedSession.configureCertificate(session);
                    Logger.info(TAG, "saving session " + cachedSession);
                    context.cacheSession(cachedSession);
                }
            }
        } catch (Throwable t) {
            // The caller receives the original throwable unchanged, including checked IOExceptions
            // this method does not declare.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to an erased type variable is not checked at run time, so any Throwable is
        // thrown as it is. The RuntimeException return type only lets call sites write throw.
        throw (T) thrown;
    }

    /**
     * Buffers one native read of up to 16384 bytes. Reads are served from the buffer until readPos
     * reaches bufferLength.
     */
    private final class SocketInputStream extends InputStream {

        private final byte[] buffer = new byte[16384];
        private int bufferLength;
        private int readPos;

        private SocketInputStream() {
        }

        private void fillBuffer() throws IOException {
            // A negative result from the native read is clamped to 0, so read and read(byte[],
            // int, int) report it as end of stream (-1).
            bufferLength = session.read(buffer, buffer.length);
            readPos = 0;
            if (bufferLength < 0) {
                bufferLength = 0;
            }
        }

        @Override
        public int read() throws IOException {
            if (isClosed() || !isConnected() || isInputShutdown()) {
                throw new IOException("read on a closed InputStream");
            }
            if (readPos == bufferLength) {
                fillBuffer();
                if (bufferLength <= 0) {
                    return -1;
                }
            }
            // Masking gives the 0 to 255 range that InputStream.read requires, instead of a
            // negative byte value.
            return buffer[readPos++] & 0xFF;
        }

        /**
         * Copies only what is already buffered and never refills. For example, with 100 bytes left
         * and len 4096, it returns 100 and the next read triggers the refill.
         */
        private int copyBuffered(final byte[] b, final int off, final int len) {
            final int remaining = bufferLength - readPos;
            final int count = Math.min(remaining, len);
            System.arraycopy(buffer, readPos, b, off, count);
            readPos += count;
            return count;
        }

        @Override
        public int read(@NonNull final byte[] b, final int off, final int len) throws IOException {
            if (isClosed() || !isConnected() || isInputShutdown()) {
                throw new IOException("read on a closed InputStream");
            }
            if (readPos == bufferLength) {
                fillBuffer();
                if (bufferLength <= 0) {
                    return -1;
                }
            }
            // May return fewer bytes than len, as InputStream allows; callers must loop to read an
            // exact count.
            return copyBuffered(b, off, len);
        }
    }

    /**
     * Unbuffered: each write goes straight to the native session.
     */
    private final class SocketOutputStream extends OutputStream {

        /**
         * Reused scratch array, so single-byte writes allocate nothing.
         */
        private final byte[] singleByte = new byte[1];

        @Override
        public void write(final int oneByte) throws IOException {
            if (isClosed() || !isConnected() || isOutputShutdown()) {
                throw new IOException("write to a closed InputStream");
            }
            // Only the low 8 bits of the int are kept, as OutputStream.write(int) specifies.
            singleByte[0] = (byte)oneByte;
            session.write(singleByte, 1);
        }

        @Override
        public void write(final byte[] buffer, final int offset, final int length) throws IOException {
            if (buffer == null) {
                throw new NullPointerException("b");
            }
            // The length check is written as a subtraction so that offset plus length cannot
            // overflow int.
            if (offset < 0 || length < 0 || length > buffer.length - offset) {
                throw new IndexOutOfBoundsException();
            }
            if (length == 0) {
                return;
            }
            // session.write takes only an array and a length, starting at index 0. A nonzero
            // offset therefore needs a copy: offset 10 and length 5 copy bytes 10 to 14 into a new
            // 5-byte array.
            if (offset == 0) {
                session.write(buffer, length);
            } else {
                final byte[] newBuf = new byte[length];
                System.arraycopy(buffer, offset, newBuf, 0, length);
                session.write(newBuf, length);
            }
        }
    }
}
