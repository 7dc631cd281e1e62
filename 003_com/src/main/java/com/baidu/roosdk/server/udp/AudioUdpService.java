/*
 * Listens on a fixed UDP port for JSON datagrams that carry an integer "id" and an optional "msg"
 * string. Each one goes to the Command that a CommandDispatcher maps to that id, together with the
 * sender's address. init must run first: it creates the dispatcher and starts the receive thread,
 * and setAudioCallback and sendToClient both rely on it. audioCallback turns speech results into
 * player and SpeechView actions on the main thread, and can forward keyword hits to other
 * commands. lastClientAddress is static and VideoUdpService also writes it, so sendToClient
 * replies to whichever phone last sent command 1, 2 or 3 to either service.
 */
package com.baidu.roosdk.server.udp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.common.Logger2;
import com.baidu.roosdk.dlna.PlayerManager;
import com.baidu.roosdk.ijkplayer.IjkPlayerActivity;
import com.baidu.roosdk.server.udp.command.AudioControlCommand;
import com.baidu.roosdk.server.udp.command.Command;
import com.baidu.roosdk.server.udp.command.CommandDispatcher;
import com.baidu.roosdk.server.udp.command.CommandMessage;
import com.baidu.roosdk.server.udp.command.CommandSender;
import com.baidu.roosdk.speech.SpeechView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音投屏服务接收
 */
public class AudioUdpService {
    private Context context;
    private CommandDispatcher commands;//所有命令Map
    private DatagramSocket socket;//语音投屏socket

    private volatile boolean running = true;
    private volatile SocketAddress clientAddress;//语音投屏 语音服务器地址
    public volatile static SocketAddress lastClientAddress;

    private AudioUdpService() {
    }

    public static AudioUdpService create() {
        return new AudioUdpService();
    }

    /**
     * Only the first call takes effect; later calls keep the first context and dispatcher and only
     * log a warning, so no second thread or socket is started.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            commands = new CommandDispatcher(this.context);//初始化所有命令Map
            new Thread(receiveTask).start();//创建语音投屏命令socket监听
        } else {
            Log.w("UdpService", "had inited!");
        }
    }

    /*创建语音投屏命令socket监听*/
    private Runnable receiveTask = new Runnable() {

        @Override
        public void run() {
            try {
                // If the port cannot be bound, the thread logs and exits, socket stays null and
                // this service never receives a command. The dispatcher is given the socket so its
                // commands can reply from the same port.
                socket = new DatagramSocket(51542);
                commands.setSocket(socket);
            } catch (SocketException e) {
                e.printStackTrace();
                return;
            }

            byte[] buffer = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            while (running && socket != null) {
                // Receive and parse errors are caught per datagram, so a malformed packet is
                // skipped and the loop keeps listening.
                try {
                    socket.receive(packet);
                    String data = new String(buffer, "utf-8");
                    JSONObject json = new JSONObject(data);
                    int commandId = json.getInt("id");
                    String msg = "";
                    if (json.has("msg"))
                        msg = json.getString("msg");
                    // This is stored before dispatch, so the command, and any keyword command
                    // fired later from audioCallback, sees the latest sender.
                    clientAddress = packet.getSocketAddress();//得到语音投屏命令服务器地址
                    //对播放相关指令(1、2、3)做拦截
                    if (commandId == 1 || commandId == 2 || commandId == 3) {
                        lastClientAddress = clientAddress; //记录最近的客户端地址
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
     * An AudioControlCommand.Callback whose two methods post their work to the main looper, so the
     * player and SpeechView calls run on the UI thread whatever thread invokes them.
     */
    public AudioControlCommand.Callback audioCallback = new AudioControlCommand.Callback() {
        @Override
        public void onHearing(final String test, final String tag) {//正在听清楚时
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.instance.pauseIjkPlayer();
                    SpeechView.INSTANCE.showHearing(context, test, tag);
                }
            });
        }

        @Override
        public void onRecognized(final String text, final String msg, final String tag) {//正在识别中
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Null text hides the speech view, empty text resumes playback and hides it,
                    // and non-empty text is shown and then matched against keywords.
                    String rtl = text;
                    if (rtl == null) {
                        SpeechView.INSTANCE.hide();
                    } else if (rtl.length() > 0) {
                        SpeechView.INSTANCE.showResulting(context, rtl, tag);
                        // Special phrases are tested in order and the first match wins: "截图中" maps
                        // to command 6 (screen capture), "识别中" to 8 (character recognition) and
                        // "投票中" to 9. For example "人物识别中" gives type 8; the view is hidden and
                        // that command runs with msg, not with the recognized text.
                        int type = -1;
                        //文字检测
                        if (rtl.contains("截图中")) {
                            type = 6;
                            //判断是否是人物识别
                        } else if (rtl.contains("识别中")) {
                            type = 8;
                        }else if(rtl.contains("投票中")){
                            type = 9;
                        }
                        //如果识别结果为特殊词汇，交给对应命令处理
                        if (type != -1) {
                            Logger2.info("UdpService", "special command");
                            SpeechView.INSTANCE.hide();
                            Command command = commands.getCommand(type);
                            if (command != null) {
                                command.execute(msg, clientAddress);
                            }
                        } else {
                            //在此处添加关键词判断,如果包含暂停关键词，则暂停播放器
                            Logger2.debug("UdpService", "playijkplayer type == -1" );
                            // "暂停" is tested before "播放", so text containing both pauses. Pause
                            // and play each stamp a different IjkPlayerActivity time first, play
                            // goes through an EventBus event, and any other text simply resumes
                            // playback.
                            if (rtl.contains("暂停")) {
                                IjkPlayerActivity.lastCenterTapTime = System.currentTimeMillis();
                                PlayerManager.instance.pauseIjkPlayer();
                            } else if (rtl.contains("播放")) {
                                IjkPlayerActivity.previousCenterTapTime = System.currentTimeMillis();
                                EventBus.getDefault().post(new IjkPlayerActivity.HideAiAndPlayEvent());
                            } else {
                                PlayerManager.instance.playIjkPlayer();
                            }
                        }
                    } else {
                        Logger2.debug("devlog", "empty");
                        Logger2.debug("UdpService", "playijkplayer rtl.length <= 0" );
                        PlayerManager.instance.playIjkPlayer();
                        SpeechView.INSTANCE.hide();
                    }
                }
            });
        }
    };

    /**
     * Call this only after init, because commands is null until then. Id 4 is cast to
     * AudioControlCommand, and if the dispatcher has nothing for 4 the callback is dropped.
     */
    public void setAudioCallback(AudioControlCommand.Callback callback) {
        //4: 语音控制命令
        AudioControlCommand command = (AudioControlCommand) commands.getCommand(4);
        if (null != command) {
            command.setCallback(callback);
        }
    }

    //TV端发送消息到手机端
    public void sendToClient(String data) {
        // After init, data is sent as command 3 with raw set, so it must already be valid JSON. It
        // goes to lastClientAddress.
        if (context == null) {
            Log.w("UdpService", "had not init!");
        } else {
            CommandSender.send(socket, new CommandMessage(3, data,true), lastClientAddress);
        }
    }
}
