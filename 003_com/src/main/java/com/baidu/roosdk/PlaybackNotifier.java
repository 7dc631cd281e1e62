package com.baidu.roosdk;

import com.baidu.common.LogUtil;
import com.baidu.roosdk.dlna.MediaPlayerControl;
import com.baidu.roosdk.dlna.PlayerManager;
import com.baidu.roosdk.ijkplayer.IjkPlayerActivity;

/**
 * Tells the app's own player about playback that starts elsewhere.
 */
public final class PlaybackNotifier {

    private PlaybackNotifier() {
    }

    /**
     * A partner video app starts playing and takes the screen: a cast playing in the app's own
     * player is stopped.
     */
    public static void onExternalPlay() {
        MediaPlayerControl current = PlayerManager.instance.getCurrentPlayer();
        if (current instanceof IjkPlayerActivity) {
            LogUtil.info("PlaybackNotifier", "external play, stopping the cast player");
            current.stop();
        }
    }
}
