/*
 * Runs a second UDP listener, on port 51541, with the same receive loop as the speech service:
 * each datagram is parsed as JSON, its sender recorded, and msg handed to the command the
 * dispatcher maps to its id. Senders of ids 1, 2 or 3 are also stored in
 * SpeechUdpService.clientAddress, so replies from the speech service reach a client that only
 * talked to this port. init must be called first, since it creates the dispatcher and starts the
 * receive thread; the other methods read the video command from that dispatcher.
 */
package com.baidu.roosdk.server.udp;

import android.content.Context;
import android.util.Log;

import com.baidu.roosdk.RooLog;
import com.baidu.roosdk.server.udp.command.BaseCommand;
import com.baidu.roosdk.server.udp.command.CommandDispatcher;
import com.baidu.roosdk.server.udp.command.VideoInfoCommand;
import com.baidu.roosdk.thirdplayer.ThirdPlayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpService {

    private Context context;
    private DatagramSocket socket;
    private volatile boolean running = true;
    private CommandDispatcher commandDispatcher;
    private volatile SocketAddress remoteAddress;

    private UdpService() {

    }

    public static UdpService create() {
        return new UdpService();
    }

    /**
     * Only the first call takes effect; later calls log a warning and keep the first context.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            commandDispatcher = new CommandDispatcher(this.context);

            new Thread(receiveTask).start();
        }else {
            Log.w("UdpService", "had inited!");
        }
    }

    private Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The socket is bound on the receive thread, so it is still null right after init
                // returns; a bind failure ends the thread and nothing is received.
                socket = new DatagramSocket(51541);
                commandDispatcher.setSocket(socket);
            } catch (SocketException e) {
                e.printStackTrace();
                return;
            }

            byte[] buf = new byte[1024];
            DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);

            while (running && socket != null) {
                try {
                    socket.receive(datagramPacket);
                    String receivedStr = new String(buf, "utf-8");
                    JSONObject receivedObj = new JSONObject(receivedStr);

                    // JSON without an integer id throws here and is logged by the catch below, and
                    // the loop keeps running.
                    int commandId = receivedObj.getInt("id");
                    String msg = "";
                    if (receivedObj.has("msg")) {
                        msg = receivedObj.getString("msg");
                    }

                    remoteAddress = datagramPacket.getSocketAddress();

                    // remember the client so the speech service can reply to it
                    if (commandId == 1 || commandId == 2 || commandId == 3) {
                        SpeechUdpService.clientAddress = remoteAddress;
                    }

                    BaseCommand command = commandDispatcher.getCommand(commandId);
                    if (command != null) {
                        command.handle(msg, remoteAddress);
                    }else {
                        RooLog.w("UdpService", "unsupport command");
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public ThirdPlayer.PlayerCallback getPlayerInfo() {
        // The cast relies on the dispatcher mapping id 2 to a VideoInfoCommand, and
        // commandDispatcher exists only after init.
        VideoInfoCommand videoCommand = (VideoInfoCommand) commandDispatcher.getCommand(2);
        if (videoCommand != null) {
            return videoCommand.playerCallback;
        }
        return null;
    }

    /**
     * Unlike getPlayerInfo, this checks for init first and returns with a warning instead of
     * touching a null dispatcher.
     */
    public void setVideoInfoListener(VideoInfoCommand.VideoInfoListener listener){
        if (context == null){
            Log.w("UdpService", "had not init!");
            return;
        }

        VideoInfoCommand videoCommand = (VideoInfoCommand) commandDispatcher.getCommand(2);
        if (videoCommand != null) {
            videoCommand.setListener(listener);
        }
    }
}
