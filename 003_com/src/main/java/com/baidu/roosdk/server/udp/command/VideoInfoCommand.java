/*
 * Handles command 2: it passes msg to the registered Listener, if any, and remembers the sender.
 * playerListener then reports playback progress to that sender as command 2 with msg "now:all";
 * for example, updateProgress(120, "35") sends "35:120". clientAddress is null until the first
 * command 2 arrives.
 */
package com.baidu.roosdk.server.udp.command;

import com.baidu.common.Logger2;
import com.baidu.roosdk.thirdplayer.PlayerLaunchManager;

import java.net.SocketAddress;

public class VideoInfoCommand extends Command {

    private Listener listener;
    SocketAddress clientAddress;
    public VideoInfoCommand(CommandDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    int getId() {
        return 2;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void execute(String msg, SocketAddress address) {
        Logger2.debug("devlog", "setVideoInfo : " + msg);
        if (listener!=null) {
            listener.onVideoInfo(msg);
        }
        clientAddress = address;

    }

    public PlayerLaunchManager.ProgressListener playerListener = new PlayerLaunchManager.ProgressListener() {
        @Override
        public void updateProgress(int all, String now) {
            CommandSender.send(dispatcher.getSocket(),
                    new CommandMessage(getId(), now + ":" + all),
                    clientAddress);
        }
    };

    public interface Listener {
        void onVideoInfo(String msg);
    }
}
