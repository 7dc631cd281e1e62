/*
 * A second UDP listener with the same receive flow as AudioUdpService, but on its own port and
 * with its own CommandDispatcher, so the two services share no command objects. Each datagram's
 * JSON "id" picks the command, and "msg" is passed on with the sender's address. For ids 1, 2 and
 * 3 it overwrites AudioUdpService.lastClientAddress, which lets AudioUdpService.sendToClient reach
 * a phone that only talked to this port. The two public methods expose the id 2 VideoInfoCommand
 * so a player can report progress back to the phone.
 */
package com.baidu.roosdk.server.udp;

import android.content.Context;
import android.util.Log;

import com.baidu.common.Logger2;
import com.baidu.roosdk.server.udp.command.Command;
import com.baidu.roosdk.server.udp.command.CommandDispatcher;
import com.baidu.roosdk.server.udp.command.VideoInfoCommand;
import com.baidu.roosdk.thirdplayer.PlayerLaunchManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机投屏服务接收
 */

public class VideoUdpService {

    private Context context;
    private CommandDispatcher commands;//视频投屏命令
    private DatagramSocket socket;//视频投屏socket

    private volatile boolean running = true;
    private volatile SocketAddress clientAddress;//视频投屏 视频服务器地址

    private VideoUdpService() {
    }

    public static VideoUdpService create() {
        return new VideoUdpService();
    }

    /**
     * Only the first call creates the dispatcher and starts the receive thread; later calls log
     * and keep the first context.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            //初始化视频投屏
            commands = new CommandDispatcher(this.context);
            new Thread(receiveTask).start();//创建视频投屏命令socket监听
        } else {
            Log.w("UdpService", "had inited!");
        }
    }

    /*创建视频投屏命令socket监听*/
    private Runnable receiveTask = new Runnable() {

        @Override
        public void run() {
            try {
                // If binding fails, the thread exits and this service receives nothing.
                socket = new DatagramSocket(51541);
                commands.setSocket(socket);
            } catch (SocketException e) {
                e.printStackTrace();
                return;
            }

            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            while (running && socket != null) {
                try {
                    // Errors are caught per datagram, so bad input is skipped without ending the
                    // loop.
                    socket.receive(packet);
                    String data = new String(buffer, "utf-8");
                    JSONObject json = new JSONObject(data);
                    int commandId = json.getInt("id");
                    String msg = "";
                    if (json.has("msg"))
                        msg = json.getString("msg");
                    clientAddress = packet.getSocketAddress();//得到视频投屏命令服务器地址
                    //对播放相关指令(1、2、3)做拦截
                    if (commandId == 1 || commandId == 2 || commandId == 3) {
                        AudioUdpService.lastClientAddress = clientAddress; //修改语音投屏的服务器地址
                    }
                    //根据不同命令类型走不同处理流程
                    Command command = commands.getCommand(commandId);
                    if (command != null) {
                        command.execute(msg, clientAddress);
                    } else {
                        Logger2.info("UdpService", "unsupport command");
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * This reads commands without an init check, so call it only after init. It returns null if
     * the dispatcher has nothing for id 2.
     */
    public PlayerLaunchManager.ProgressListener getVideoListener() {
        //2: 视频信息命令
        VideoInfoCommand command = (VideoInfoCommand) commands.getCommand(2);
        if (null != command) {
            return command.playerListener;
        }
        return null;
    }

    public void setVideoInfoCallback(VideoInfoCommand.Listener listener) {
        if (context == null) {
            Log.w("UdpService", "had not init!");
        } else {
            VideoInfoCommand command = (VideoInfoCommand) commands.getCommand(2);
            if (null != command) {
                command.setListener(listener);
            }
        }
    }
}
