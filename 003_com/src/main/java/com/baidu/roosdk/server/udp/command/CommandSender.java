/*
 * Builds and sends UDP replies as {"id":<id>,"msg":<msg>} on one background thread, so replies go
 * out one at a time in submission order. A null or empty msg becomes JSON null, a raw msg is
 * inserted as is and must already be JSON, and any other msg is wrapped in double quotes. For
 * example, id 0 with "" sends {"id":0,"msg":null}. Send errors are only printed.
 * ScreenCaptureCommand sets the static socket and clientAddress, and
 * CharacterRecognitionCommand.sendStatus reads them.
 */
package com.baidu.roosdk.server.udp.command;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandSender {
    private final static ExecutorService executor = Executors.newSingleThreadExecutor();//创建执行线程池

    public volatile static DatagramSocket socket;
    public volatile static SocketAddress clientAddress;
    /**
     *
     * @param socket  执行命令socket
     * @param message 命令消息
     * @param address 客户端地址
     */
    public static void send(final DatagramSocket socket, final CommandMessage message, final SocketAddress address) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    //组装应答消息
                    StringBuilder sb = new StringBuilder();
                    sb.append("{\"id\":");
                    sb.append(message.id);
                    sb.append(",\"msg\":");
                    if(message.msg == null || message.msg.isEmpty()){
                        sb.append("null");
                    }else{
                        if(message.raw){
                            sb.append(message.msg);
                        }else{
                            sb.append("\"");
                            sb.append(message.msg);
                            sb.append("\"");
                        }
                    }
                    sb.append("}");
                    //创建Packet
                    DatagramPacket packet = new DatagramPacket(
                            sb.toString().getBytes(),
                            sb.toString().getBytes().length,
                            address);
                    //发送Packet
                    socket.send(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
