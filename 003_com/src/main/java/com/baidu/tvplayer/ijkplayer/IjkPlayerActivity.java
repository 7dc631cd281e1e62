/*
 * Full-screen player that plays the address from its launching Intent in an IjkVideoView, or shows
 * it as an image on the poster view when the type extra starts with "image". onStart and onResume
 * both call initPlayer, and the playerStarted flag turns that into a single setup until
 * onNewIntent releases the player and clears the flag. Player listeners drive the loading spinner,
 * placeholder and poster, restore saved progress on prepare, and report start and failure through
 * ReportHelp. The reported flag keeps this to one start report per request, and it survives
 * recreation. Remote-control keys are handled in dispatchKeyEvent, which also receives keys
 * forwarded by AndroidMediaController.
 */
package com.baidu.tvplayer.ijkplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.common.log.LogUtil;
import com.baidu.common.view.ActivityInitializer;
import com.baidu.playermanager.IMediaPlayer;
import com.baidu.playermanager.PlayerManager;
import com.baidu.playermanager.playprogress.ProgressManager;
import com.baidu.report.ReportHelp;
import com.baidu.tvplayer.R;
import com.baidu.tvplayer.util.LibLoader;
import com.baidu.tvplayer.util.NetSpeedUtil;
import com.baidu.tvplayer.util.connectionclass.ConnectionMonitor;
import com.baidu.tvplayer.util.connectionclass.ConnectionQuality;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.support.model.MediaInfo;
import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerActivity extends Activity implements IMediaPlayer {
    /**
     * Shared by all instances. dispatchKeyEvent compares them with the current time so that a
     * centre/enter press within 1000 ms forces pause or play instead of toggling.
     */
    public static long lastPauseTime;
    public static long lastPlayTime;

    private ImageView posterView, loadingView, placeholderView;
    private IjkVideoView videoView;
    private String videoPath;
    /**
     * True once a projection start has been reported for the current request. It is saved across
     * recreation as the reported_success extra and reset by onNewIntent.
     */
    private boolean reported = false;
    private ScheduledExecutorService updateExecutor;
    /**
     * Registered with NetSpeedUtil only when the metadata mentions qualitys, and unregistered in
     * onDestroy.
     */
    private final QualityListener qualityListener = new QualityListener();
    /**
     * Lets initPlayer run its video setup once, even though onStart and onResume both call it. It
     * is cleared only by onNewIntent, after the player has been released.
     */
    private boolean playerStarted = false;
    private tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener completionListener
            = new tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(
                tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
            LogUtil.debug("IjkPlayerActivity", "onCompletion");
            // Reaching the end closes the screen, and onDestroy then releases the player.
            finish();
        }
    };
    private tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener errorListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer,
                               int i, int i1) {
            hideLoading();
            LogUtil.debug("IjkPlayerActivity", "PlayerError what:" + i + " extra:" + i1);
            showNetworkError();
            ReportHelp.INSTANCE
                    .reportSdkDlnaPlayfail(PlayerManager.instance.getContentType(),
                            PlayerManager.instance.isFromRoo(), PlayerManager.instance
                            .getUrl());
            // Returning true reports the error as handled. The screen stays open on the error
            // image left by showNetworkError.
            return true;
        }
    };
    private boolean prepared = false;
    private tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener
            preparedListener = new tv.danmaku.ijk.media.player.IMediaPlayer
                    .OnPreparedListener() {
        @Override
        public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
            // Audio gets a static music image on the poster view, which initPlayer already made
            // visible for audio types.
            String type = getIntent().getStringExtra("type");
            if (type != null && type.startsWith("audio")) {
                Picasso.with(IjkPlayerActivity.this).load(R.mipmap.music).config(Bitmap.Config.RGB_565)
                        .into(posterView);
            }
            prepared = true;
            String currentVideoID = PlayerManager.instance.getCurrentVideoID();
            long progess = 0;
            // Saved progress is used only when this is not a replay, and a value of 0 means no
            // seek. Example: a stored 65000 for the current video ID seeks to 65000 ms before
            // progress tracking starts.
            if (!PlayerManager.instance.isReplay()) {
                progess = ProgressManager.instance.getProgess(currentVideoID);
            }
            if (progess != 0) {
                iMediaPlayer.seekTo(progess);
            }
            // Prepare may fire again for the same request, but the flag allows only one start
            // report.
            if (!reported) {
                reported = true;
                ReportHelp.INSTANCE.projectionStart(PlayerManager
                                .instance.getPlaySrc(), PlayerManager.instance.getTitle(),
                        PlayerManager.instance.getContentType(),
                        PlayerManager.instance.isFromRoo(), PlayerManager.instance.getUrl());
            }
            // Tracking for this video ID begins only after any restoring seek has been issued.
            ProgressManager.instance.start(currentVideoID);
        }
    };
    private boolean paused = false;
    private long seekTarget;
    private long lastSeekTime;
    private ScheduledExecutorService seekExecutor;//计时器
    private long lastBackPressTime = 0;
    private tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener
            infoListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer,
                              int what, int i1) {
            // Only these four codes change the UI; every other code is ignored and false is
            // returned.
            switch (what) {
                case 3: //视频第一帧开始渲染
                    hideLoading();
                    placeholderView.setVisibility(View.INVISIBLE);
                    break;
                case 701: //开始缓冲
                    // Speed sampling runs only while buffering; the buffering-end case stops it.
                    NetSpeedUtil.INSTANCE.start();
                    showLoading();
                    break;
                case 702: //缓冲结束
                    NetSpeedUtil.INSTANCE.stop();
                    hideLoading();
                    break;
                case 10002: //音频开始渲染
                    hideLoading();
                    break;
            }
            return false;
        }
    };


    /**
     * 处理新的播放请求
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A new request gets its own start report and a full release of anything playing. Playback
        // restarts when onResume calls initPlayer with the Intent set below.
        reported = false;
        if (playerStarted) {
            releasePlayer();
            playerStarted = false;
        }
        setIntent(intent);
    }

    /**
     * 播放异常
     */
    private void showNetworkError() {
        // The video surface is hidden and the error image is shown in its place on the poster
        // view.
        videoView.setVisibility(View.INVISIBLE);
        posterView.setVisibility(View.VISIBLE);
        Picasso.with(this).load(R.mipmap.networkerror).config(Bitmap.Config.RGB_565).into(posterView);
        hideLoading();
    }

    /**
     * Ends the projection report, stops the update executor, tears down the video view and native
     * profiling, then tells PlayerManager the player stopped. It resets prepared but not
     * playerStarted; onNewIntent clears that flag itself.
     */
    private void releasePlayer() {
        LogUtil.debug("IjkPlayerActivity", "releaseplayer");
        ReportHelp.INSTANCE.projectionEnd();
        if (updateExecutor != null) {
            updateExecutor.shutdownNow();
        }
        videoView.stopPlayback();
        videoView.release(true);
        prepared = false;
        try {
            IjkMediaPlayer.native_profileEnd();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        PlayerManager.instance.stopPlayer();
    }

    //播放方法
    private void initPlayer() {
        // Reads the current Intent and either shows an image or starts video, then hands the media
        // to PlayerManager. The guard makes the second lifecycle call a no-op for video. The image
        // branch never sets playerStarted, so each onStart and onResume loads the image again.
        LogUtil.debug("IjkPlayerActivity", "initplayer");
        if (playerStarted) {
            LogUtil.debug("IjkPlayerActivity", "mediaplayerPresent");
            return;
        }
        hideLoading();
        Intent intent = getIntent();
        // Takes the flag saved by onSaveInstanceState, so a recreated activity does not report the
        // same start twice.
        reported = intent.getBooleanExtra("reported_success", false);
        videoPath = intent.getStringExtra("videoPath");
        String action = intent.getAction();

        //ACTION_VIEW 时从 Intent 的数据中取播放地址
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_VIEW)) {
            // For ACTION_VIEW the Intent's data URI replaces any videoPath extra.
            videoPath = intent.getDataString();
        }

        String type = intent.getStringExtra("type");
        // A missing type is treated as empty, which leads to video playback.
        if (type == null) {
            type = "";
        }
        if (type.startsWith("image")) {
            videoView.setVisibility(View.INVISIBLE);
            posterView.setVisibility(View.VISIBLE);
            // The image path bypasses the player. The URL is loaded into posterView resized to
            // 1920x1080, and the callback reports a start on success or a play failure on error.
            Picasso.with(this).load(videoPath).b().resize(1920, 1080).a(R.mipmap
                    .loadfail).into(posterView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (!reported) {
                                reported = true;
                                ReportHelp.INSTANCE.projectionStart(PlayerManager
                                                .instance.getPlaySrc(), PlayerManager.instance
                                                .getTitle(),
                                        PlayerManager.instance.getContentType(),
                                        PlayerManager.instance.isFromRoo(), PlayerManager
                                                .instance.getUrl());
                            }
                        }

                        @Override
                        public void onError() {
                            ReportHelp.INSTANCE
                                    .reportSdkDlnaPlayfail(PlayerManager.instance
                                                    .getContentType(),
                                            PlayerManager.instance.isFromRoo(), PlayerManager
                                                    .instance.getUrl());
                        }
                    }

            );
        } else {
            // Native profiling starts only when LibLoader reports the libraries ready. Throwable
            // is caught so that a failure is logged rather than ending setup.
            if (LibLoader.INSTANCE.isReady()) {
                try {
                    IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.debug("IjkPlayerActivity", "libs are not ready");
            }
            videoView.setVisibility(View.VISIBLE);
            // Audio keeps the poster visible, so the music image set in onPrepared can show.
            if (type.startsWith("audio")) {
                posterView.setVisibility(View.VISIBLE);
            } else {
                posterView.setVisibility(View.INVISIBLE);
            }
            // Each setup builds a new controller. Setting prev/next listeners makes the platform
            // controller show those buttons, and the no-op listener makes them do nothing.
            AndroidMediaController mc = new AndroidMediaController(this, true);
            mc.setPrevNextListeners(noopClickListener, noopClickListener);
            videoView.setMediaController(mc);
            // A null path ends the screen here, before listeners are attached, before
            // playerStarted is set and before PlayerManager is told to start.
            if (videoPath == null) {
                Log.e("IjkPlayerActivity", "Null Data Source\n");
                finish();
                return;
            }
            videoView.setVideoPath(videoPath);
            // Listeners are attached before start(). playerStarted is set only after start(), so
            // the guard blocks repeat setup only once playback has actually been requested.
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnInfoListener(infoListener);
            videoView.start();
            playerStarted = true;
            String metadata = intent.getStringExtra("metadata");
            // Quality warnings are listened for only when the metadata text contains qualitys.
            if (metadata != null && metadata.contains("qualitys")) {
                NetSpeedUtil.INSTANCE.registerListener(qualityListener);
            }
            // Audio starts without the spinner. The placeholder stays until the first-frame info
            // code hides it.
            if (!type.startsWith("audio")) {
                showLoading();
            }
            placeholderView.setVisibility(View.VISIBLE);
        }
        // Reached for both images and video, so PlayerManager hears of every request that gets
        // this far. The video branch has already returned if the path was null.
        MediaInfo mediaInfo = new MediaInfo(videoPath, intent
                .getStringExtra("metadata"));
        PlayerManager.instance.startPlayer(this, mediaInfo);
    }

    private void showLoading() {
        // The rotation animation is loaded anew on every call, and hideLoading clears it.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim
                .rotate_clockwise_infinite);
        loadingView.startAnimation(animation);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInitializer.init(this);
        setContentView(R.layout.activity_ijkplayer);
        // After recreation the saved Intent replaces the launch Intent, so initPlayer reads the
        // updated reported_success flag.
        if (savedInstanceState != null) {
            Intent intent = savedInstanceState.getParcelable("saved_intent");
            if (intent != null) {
                setIntent(intent);
            }
        }
        bindViews();
    }

    private void bindViews() {
        videoView = (IjkVideoView) findViewById(R.id.ijkplayer);
        posterView = (ImageView) findViewById(R.id.ijk_img);
        loadingView = (ImageView) findViewById(R.id.loading_img);
        placeholderView = (ImageView) findViewById(R.id.iv_video_placeholder);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Intent intent = getIntent();
        // putExtra writes into the current Intent and returns that same object, so the live Intent
        // also carries the flag.
        Intent savedIntent = intent.putExtra("reported_success", reported);
        outState.putParcelable("saved_intent", savedIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the call in onResume; for video the playerStarted guard makes the later call
        // return early.
        initPlayer();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
        }
        initPlayer();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onStop() {
        LogUtil.debug("IjkPlayerActivity", "onStop");
        super.onStop();
        // Stopping only pauses playback. The player stays set up and playerStarted stays true, so
        // the next onStart and onResume do not rebuild it.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Order of teardown: stop quality callbacks, cancel any delayed restart pending from
        // seekRelative, then release the player.
        NetSpeedUtil.INSTANCE.unregisterListener(qualityListener);
        EventBus.getDefault().unregister(this);
        if (seekExecutor != null) {
            seekExecutor.shutdownNow();
        }
        releasePlayer();
    }

    @Override
    public void onBackPressed() {
        // While video shows, leaving takes a second press within 2000 ms; on the image or error
        // screen, back leaves at once.
        if (videoView.getVisibility() == View.VISIBLE) {
            handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    private void handleBackPress() {
        // Example: a first press at 10000 shows the toast and stores 10000. A press at 11500
        // finishes, while one at 12500 only toasts again. The stored time starts at 0, so a first
        // press shows the toast.
        long now = System.currentTimeMillis();
        //两次退出
        if (now - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.toast_quit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = now;
        } else {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.debug("IjkPlayerActivity", "dispatchKeyEvent");
        // With video visible, any key first shows the controller, and a failure there is only
        // logged.
        if (videoView.getVisibility() == View.VISIBLE) {
            try {
                videoView.setControllerVisibility(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int keyCode = event.getKeyCode();
            // Up and down are consumed for both down and up events, so they have no effect.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
            // Actions fire only on ACTION_DOWN, so one press acts once; the matching ACTION_UP
            // events go to the default dispatch.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    long now = System.currentTimeMillis();
                    // A press within 1000 ms of lastPauseTime forces pause, and one within 1000 ms
                    // of lastPlayTime forces play. The pause check wins if both are recent;
                    // otherwise the key toggles on isPlaying.
                    if (now - lastPauseTime < 1000) {
                        videoView.pause();
                        LogUtil.debug("IjkPlayerActivity", "lastPauseTime");
                        return true;
                    }
                    if (now - lastPlayTime < 1000) {
                        videoView.start();
                        LogUtil.debug("IjkPlayerActivity", "lastPlayTime");
                        return true;
                    }
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        LogUtil.debug("IjkPlayerActivity", "mVideoView.isPlaying pause");
                    } else {
                        videoView.start();
                        LogUtil.debug("IjkPlayerActivity", "mVideoView.isPlaying start");
                    }

                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left and right move 10 s back or forward through seekRelative.
                    seekRelative(false);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    seekRelative(true);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ESCAPE
                        || keyCode == KeyEvent.KEYCODE_BACK) { //点击返回键，再次返回
                    handleBackPress();
                    return true;
                }
            }
        } else { // video view 不可见时

            // Without visible video, centre/enter is swallowed and only ESCAPE goes through the
            // two-press check. BACK reaches the default dispatch and then onBackPressed, which
            // leaves at once.
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    handleBackPress();
                    return true;
                }
            }

        }
        return super.dispatchKeyEvent(event);
    }

    //实现 视频的正负10s跳时
    private void seekRelative(final boolean forward) {
        // Shutting down the old executor drops the restart from the previous press, so only the
        // latest press resumes playback.
        if (seekExecutor != null) {
            seekExecutor.shutdownNow();
        }
        seekExecutor = Executors.newSingleThreadScheduledExecutor();//单线程任务
        videoView.pause();
        int duration = 0;
        if (System.currentTimeMillis() - lastSeekTime > 1000) {
            long currentPosition = videoView.getCurrentPosition();
            seekTarget = forward ? currentPosition + 10000 : currentPosition - 10000;
        } else {
            seekTarget = forward ? seekTarget + 10000 : seekTarget - 10000;
        }
        duration = videoView.getDuration();
        // Without a positive duration nothing is sought or scheduled. The clamp keeps the int cast
        // and seek inside 0..duration.
        if (duration > 0) {
            seekTarget = clamp(0, duration, (int) seekTarget);
            videoView.seekTo((int) seekTarget);
            lastSeekTime = System.currentTimeMillis();
            //1000毫秒后分发此操作
            seekExecutor.schedule(new Runnable() {

                @Override
                public void run() {
                    videoView.start();
                }

            }, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Bounds n to the range low..high. If low > high it logs a warning and returns high, because
     * min is applied last. Example: clamp(0, 60000, 75000) gives 60000.
     */
    private long clamp(long low, long high, long n) {
        if (low > high) {
            LogUtil.warn("IjkPlayerActivity", "downLimit is larger than upLimit!"
                    + "downlimit : " + low
                    + " uplimit : " + high
                    + " value : " + n);
        }
        return Math.min(Math.max(low, n), high);
    }

    /**
     * Warns at most once per activity. The first POOR or MODERATE reading sets warned even when no
     * toast appears because the current quality is not 1.
     */
    private class QualityListener implements ConnectionMonitor.QualityChangeListener {
        private boolean warned;

        @Override
        public void onQualityChanged(ConnectionQuality quality) {
            if (warned) {
                return;
            }
            switch (quality) {
                case POOR:
                case MODERATE:
                    if (PlayerManager.instance.getCurrentQuality() == 1) {
                        Toast.makeText(IjkPlayerActivity.this, "网络状况不佳，建议您到手机上切换清晰度", Toast
                                .LENGTH_LONG)
                                .show();
                    }
                    warned = true;
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Shared by both controller buttons so that pressing prev or next has no effect.
     */
    private static View.OnClickListener noopClickListener = new View
            .OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };
}
