package com.baidu.rootv.app;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * What the tests run on this machine in place of outside servers: an HTTP server that answers
 * every GET with a body of a given size, and a DNS resolver that answers every A query with one
 * address. Both listen on 127.0.0.1 only.
 */
public final class Loopback {

    private Loopback() {
    }

    /** An HTTP server on a free loopback port; every GET gets bodySize bytes. Stop it with stop(0). */
    public static HttpServer http(final int bodySize) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bodySize);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[bodySize]);
            }
        });
        server.start();
        return server;
    }

    /** http://127.0.0.1:port/ of the server. */
    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * A DNS resolver on a free loopback UDP port that answers every query with one A record of
     * address (four bytes). Close it to stop.
     */
    public static DatagramSocket dns(final byte[] address) throws IOException {
        final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                    socket.receive(query);
                    int length = query.getLength();
                    byte[] answer = new byte[length + 16];
                    System.arraycopy(buffer, 0, answer, 0, length);
                    answer[2] = (byte) 0x81; // response, recursion desired
                    answer[3] = (byte) 0x80; // recursion available, no error
                    answer[7] = 1; // one answer
                    byte[] record = {(byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4};
                    System.arraycopy(record, 0, answer, length, record.length);
                    System.arraycopy(address, 0, answer, length + record.length, 4);
                    socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "LoopbackDns");
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    /** 127.0.0.1:port of the resolver, as the setting tvh.dns.resolver takes it. */
    public static String address(DatagramSocket dns) {
        return "127.0.0.1:" + dns.getLocalPort();
    }
}
