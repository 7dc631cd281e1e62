/*
 * Sends command replies as UDP datagrams of the form {"id":N,"msg":...}, running each send on one
 * shared background thread so sends happen in submission order and the caller does not wait for
 * them.
 */
package com.baidu.roosdk.server.udp.command;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UdpSender {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void send(final DatagramSocket socket, final CommandMessage message, final SocketAddress remoteAddress) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("{");
                    strBuilder.append("\"id\":").append(message.id);
                    strBuilder.append(",\"msg\":");
                    // Null or empty content becomes JSON null, e.g. id 5 with no content sends
                    // {"id":5,"msg":null}.
                    if (message.content == null || message.content.isEmpty()) {
                        strBuilder.append("null");
                    } else if (message.isJson) {
                        // content is already JSON, append it unquoted
                        strBuilder.append(message.content);
                    } else {
                        // Plain text is quoted and escaped as a JSON string, e.g. hi becomes "hi".
                        strBuilder.append(JSONObject.quote(message.content));
                    }

                    strBuilder.append("}");
                    // getBytes uses the platform default charset.
                    byte[] data = strBuilder.toString().getBytes();
                    DatagramPacket dpSend = new DatagramPacket(data, strBuilder.toString().getBytes().length, remoteAddress);
                    socket.send(dpSend);
                } catch (IOException e) {
                    // Send failures are only logged, and the caller is never told.
                    e.printStackTrace();
                }
            }
        });
    }
}
