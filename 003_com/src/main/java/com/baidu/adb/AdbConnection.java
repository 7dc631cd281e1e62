package com.baidu.adb;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;

/**
 * A connection to an ADB daemon over a socket, on adblib's AdbConnection.
 */
public class AdbConnection {

    private final com.tananaev.adblib.AdbConnection connection;
    private final Socket socket;
    private volatile boolean connected;

    private AdbConnection(com.tananaev.adblib.AdbConnection connection, Socket socket) {
        this.connection = connection;
        this.socket = socket;
    }

    /**
     * A connection over the connected socket, authenticated with crypto once connect is called.
     */
    public static AdbConnection create(Socket socket, AdbCrypto crypto, Context context) throws IOException {
        return new AdbConnection(com.tananaev.adblib.AdbConnection.create(socket, crypto.crypto), socket);
    }

    /**
     * Performs the handshake (and key authentication); returns once the daemon accepted it.
     */
    public void connect() throws IOException, InterruptedException {
        connection.connect();
        connected = true;
    }

    /**
     * Whether the handshake succeeded and neither side closed the connection since.
     */
    public boolean isConnected() {
        return connected && !socket.isClosed();
    }

    /**
     * Opens a stream to a daemon service, such as "shell:ls".
     */
    public AdbStream open(String destination) throws IOException, InterruptedException {
        return new AdbStream(connection.open(destination));
    }

    public void close() throws IOException {
        connected = false;
        connection.close();
    }
}
