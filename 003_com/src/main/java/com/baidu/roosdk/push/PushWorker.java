package com.baidu.roosdk.push;

import android.content.Context;

import com.baidu.common.LogUtil;
import com.baidu.roosdk.RooCallback;
import com.baidu.roosdk.SdkCore;
import com.baidu.roosdk.SdkCoreFactory;
import com.baidu.roosdk.ServerControl;
import com.baidu.roosdk.ServerFactory;

import java.io.IOException;

/**
 * Receives what the phone pushes to the TV over its TCP connection ({@link ServerFactory}'s
 * server, ports 10605 to 10609) and hands it to {@link SdkCore}.
 */
public class PushWorker {

    private static final String TAG = "PushWorker";

    private Context context;
    private ServerControl server;

    private final RooCallback toCore = new RooCallback() {
        private final SdkCore core = SdkCoreFactory.getInstance();

        @Override
        public void onKeyCode(int keyCode) {
            core.onKeyCode(keyCode);
        }

        @Override
        public void onVoiceResult(String message) {
            core.onVoiceResult(message);
        }

        @Override
        public void onAudioState(String audioState) {
            core.onAudioState(audioState);
        }

        @Override
        public void onMessage(String message) {
            core.onMessage(message);
        }
    };

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Starts the server once; it binds in the background.
     */
    public void start() throws IOException {
        if (server == null) {
            LogUtil.debug(TAG, "start");
            server = ServerFactory.getInstance();
            server.startServer(toCore);
        }
    }
}
