package com.baidu.roosdk.server.udp;

import android.content.Context;

import com.baidu.common.LogUtil;
import com.baidu.roosdk.SdkCore;
import com.baidu.roosdk.SdkCoreFactory;
import com.baidu.roosdk.api.RooHttpServer;
import com.baidu.roosdk.server.udp.command.AudioControlCommand;
import com.baidu.roosdk.thirdplayer.PlayerLaunchManager;
import com.baidu.roosdk.thirdplayer.PlayerRegistry;

import java.io.IOException;

/**
 * Starts the servers the phone talks to: the video command service (UDP 51541), the voice command
 * service (UDP 51542) and the HTTP API (51536), and joins them to the rest of the app.
 */
public class UdpServerHelper {

    private static final String TAG = "UdpServerHelper";
    private static final UdpServerHelper INSTANCE = new UdpServerHelper();

    private VideoUdpService videoUdpService;
    private AudioUdpService audioUdpService;
    private RooHttpServer httpServer;

    private UdpServerHelper() {
    }

    public static UdpServerHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the services once. The voice commands show the speech overlay and drive the player
     * (AudioUdpService.audioCallback), and their recognised text also goes to {@link SdkCore}.
     */
    public synchronized void init(Context context) {
        if (videoUdpService != null) {
            LogUtil.warn(TAG, "had inited");
            return;
        }
        videoUdpService = VideoUdpService.create();
        videoUdpService.init(context);

        audioUdpService = AudioUdpService.create();
        audioUdpService.init(context);
        final AudioControlCommand.Callback overlay = audioUdpService.audioCallback;
        final SdkCore core = SdkCoreFactory.getInstance();
        audioUdpService.setAudioCallback(new AudioControlCommand.Callback() {
            @Override
            public void onHearing(String title, String content) {
                overlay.onHearing(title, content);
            }

            @Override
            public void onRecognized(String title, String raw, String content) {
                overlay.onRecognized(title, raw, content);
                if (title != null && title.length() > 0) {
                    core.onVoiceResult(title);
                }
            }
        });

        httpServer = new RooHttpServer();
        httpServer.init(context);
        try {
            httpServer.start();
        } catch (IOException e) {
            LogUtil.error(TAG, "http api not started : " + e);
        }
    }

    /**
     * The service that sends player states back to the phone (the voice channel, which remembers
     * the last client), or null before init.
     */
    public AudioUdpService getEndpoint() {
        return audioUdpService;
    }

    /**
     * Hands the video information commands to the partner-player launcher and gives it the
     * channels to report back on: the download progress through the video command service and
     * the player states through the registry's endpoint.
     */
    public void setPlayerRegistry(PlayerRegistry registry) {
        PlayerLaunchManager launcher = PlayerLaunchManager.getInstance();
        videoUdpService.setVideoInfoCallback(launcher);
        launcher.progressListener = videoUdpService.getVideoListener();
        launcher.setUdpSender(registry.endpoint);
    }
}
