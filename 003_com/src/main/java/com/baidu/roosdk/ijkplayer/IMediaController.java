package com.baidu.roosdk.ijkplayer;

import android.view.View;
import android.widget.MediaController;

/**
 * The playback controls that {@link IjkVideoView} shows over the video: the members of
 * android.widget.MediaController that the view uses.
 */
public interface IMediaController {

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();
}
