/*
 * Plays one item handed over by the launching intent and shows AI face results on top of it. Video
 * and audio play through IjkVideoView, and images load into an ImageView with Picasso. initPlayer
 * runs from both onStart and onResume. It is guarded by playerStarted, which onNewIntent clears
 * after releasing the player, so a new intent replays on the next resume. Face-recognition and
 * face-attribute results arrive through RecImageManager callbacks and are drawn on a
 * FaceImageView. The progress and error panel is switched by ShowProgressViewEvent posts that come
 * back through EventBus on the main thread. The MediaPlayerControl methods let PlayerManager query
 * and drive playback, and remote-control keys are mapped in dispatchKeyEvent.
 */
package com.baidu.roosdk.ijkplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.capture.CaptureManager;
import com.baidu.capture.CaptureResultService;
import com.baidu.common.ActivityHelper;
import com.baidu.common.LogUtil;
import com.baidu.recimage.RaceCompetingTask;
import com.baidu.recimage.RecImageManager;
import com.baidu.recimage.RecognizeTask;
import com.baidu.recimage.SpecialInfo;
import com.baidu.report.ReportHelp;
import com.baidu.roosdk.R;
import com.baidu.roosdk.ai.FaceImageView;
import com.baidu.roosdk.ai.FaceRecognizeDrawer;
import com.baidu.roosdk.ai.FaceAttributeResult;
import com.baidu.roosdk.ai.FaceRecognizeResult;
import com.baidu.roosdk.ai.RaceCompetingDrawer;
import com.baidu.roosdk.dlna.MediaPlayerControl;
import com.baidu.roosdk.dlna.PlayerManager;
import com.baidu.roosdk.playprogress.ProgressManager;
import com.baidu.roosdk.server.udp.command.CaptureCommand;
import com.baidu.roosdk.server.udp.command.CharacterRecognitionCommand;
import com.baidu.roosdk.utils.LibLoader;
import com.baidu.roosdk.utils.NetSpeedUtil;
import com.baidu.roosdk.utils.TimeFormatter;
import com.baidu.roosdk.utils.ToastUtil;
import com.baidu.roosdk.utils.connectionclass.ConnectionClassManager;
import com.baidu.roosdk.utils.connectionclass.ConnectionQuality;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerActivity extends Activity implements MediaPlayerControl {

  private static final String TAG = "IjkPlayerActivity";
  /**
   * Bundle key under which onSaveInstanceState stores the current intent, so onCreate can restore
   * it with setIntent before any view work.
   */
  private final static String KEY_SAVE_INTENT = "saved_intent";
  /**
   * Module name passed to IjkMediaPlayer.native_profileBegin, which initPlayer calls only once
   * LibLoader reports the libraries ready.
   */
  private static final String LOADING_LIB_MODULE = "libijkplayer.so";

  /**
   * Read by the center-key handler. A press within 1000 ms of lastCenterTapTime pauses. Otherwise
   * a press within 1000 ms of previousCenterTapTime starts playback. Otherwise the press toggles
   * play and pause.
   */
  public static long lastCenterTapTime;
  public static long previousCenterTapTime;
  /**
   * Set as the media controller's previous and next listeners, so those buttons react to clicks
   * without doing anything.
   */
  private static View.OnClickListener noOpClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

    }
  };
  /**
   * Picasso holds Target objects only weakly, so these fields keep the load targets reachable
   * until the bitmap arrives. onDestroy clears them.
   */
  Target recognizeTarget;
  Target faceTarget;
  private IjkVideoView videoView;
  private ImageView coverImageView;
  private ImageView loadingImage;
  private ImageView placeholderView;
  private FaceImageView faceImageView;
  private View recognizeContainer;
  private View recognizeErrorView;
  private TextView recognizeErrorText;
  private View recognizingView;
  private TextView recognizingText;
  private ImageView recognizingImage;
  /**
   * The error view and the in-progress view. showRecognizeState makes the one whose id matches the
   * requested state visible and hides the other.
   */
  private List<View> stateViews;
  /**
   * Set true in onPrepared and false in releasePlayer. seekTo ignores remote seek requests while
   * it is false.
   */
  private boolean isPrepared = false;
  private String videoPath;
  private final ConnectionQualityListener connectionListener = new ConnectionQualityListener();
  /**
   * True once the video branch of initPlayer has started playback. It stops the second initPlayer
   * call (onStart followed by onResume) from opening the stream again.
   */
  private boolean playerStarted = false;
  /**
   * Ends the activity when playback completes. onDestroy then releases the player and reports the
   * end.
   */
  private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
      LogUtil.info(TAG, "onCompletion");
      finish();
    }
  };
  /**
   * On a player error, replaces the video with the network-error image. Returning true tells the
   * player the error has been handled.
   */
  private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
      hideLoading();
      LogUtil.info(TAG, "PlayerError what:" + what + " extra:" + extra);
      showNetworkError();
      return true;
    }
  };
  /**
   * Shut down in releasePlayer when it is non-null.
   */
  private ScheduledExecutorService playbackExecutor;
  /**
   * Accumulated seek position in milliseconds, so repeated left or right presses within 1000 ms
   * add up from the last target rather than from the current position.
   */
  private long seekTarget;
  private long lastSeekTime;
  /**
   * Holds the delayed resume task scheduled after a skip. Each new skip shuts down the previous
   * executor, which cancels a resume still pending.
   */
  private ScheduledExecutorService seekExecutor;
  /**
   * Runs once the stream is ready. For audio it puts the music cover over the view. It then seeks
   * to the saved position and starts progress tracking for the current video id.
   */
  private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
      String type = getIntent().getStringExtra("type");
      if (type != null && type.startsWith("audio")) {
        Picasso.with(IjkPlayerActivity.this)
            .load(R.mipmap.music)
            .config(Bitmap.Config.RGB_565)
            .into(coverImageView);
        CaptureManager.instance.attachView("imageview", coverImageView);
      }

      isPrepared = true;
      String videoId = PlayerManager.instance.getCurrentVideoID();
      long progress = 0;
      // A replay always starts from 0. Otherwise the stored progress for this video id is used,
      // e.g. 95000 ms stored means playback resumes at 1:35.
      if (!PlayerManager.instance.isReplay()) {
        progress = ProgressManager.instance.getProgess(videoId);
      }
      // A progress of 0 means there is no saved position, so no seek is issued.
      if (progress != 0) {
        iMediaPlayer.seekTo(progress);
      }

      ReportHelp.INSTANCE.projectionStart(PlayerManager.instance.getPlaySrc(), PlayerManager.instance.getTitle(),
          PlayerManager.instance.getContentType(), PlayerManager.instance.isFromRoo());
      // Progress tracking starts only after the resume seek has been issued.
      ProgressManager.instance.start(videoId);
    }
  };
  /**
   * Handles face-attribute comparison results. A failure shows error reason 4, and a response with
   * zero results shows reason 2. Otherwise the captured image file is loaded and the faces are
   * drawn over it, with a report sent in every case.
   */
  private RecImageManager.OnRaceCompetingCallback raceCallback = new RecImageManager.OnRaceCompetingCallback() {
    @Override
    public void onRaceCompetingResult(boolean isSuccess, String message, final int scene, final JSONObject result, final SpecialInfo specialInfo, final String filePath) {
      LogUtil.info(TAG, "onRaceCompetinged");
      if (!isSuccess) {
        CaptureCommand.sendResult(false, message);
        //上报请求失败
        ReportHelp.INSTANCE.reportLooksShowFailed(message, ReportHelp.int2CaptureType(scene));
        EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 4));
      } else {
        // Zero results are detected by a substring match on the serialized JSON, so the text must
        // appear exactly as "result_num":0 with no spaces.
        if (result.toString().contains("\"result_num\":0")) {
          CaptureCommand
              .sendResult(false, "result_num : 0");
          ReportHelp.INSTANCE.reportLooksRequestSuccess("", 0,
              CaptureResultService.captureCostTime, System.currentTimeMillis() - RaceCompetingTask.startTime,
              ReportHelp.int2CaptureType(CaptureResultService.captureType));
          EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 2));
        } else {
          CaptureCommand
            .sendResult(true, null);

          // Kept in a field rather than passed inline, so the weakly held Picasso target survives
          // until onBitmapLoaded fires.
          faceTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

              faceImageView.setImageBitmap(bitmap);
              CaptureManager.instance.attachView("faceimageview", faceImageView);
              FaceAttributeResult parser = new FaceAttributeResult();

              parser.parse(result);
              final FaceAttributeResult.FaceAttribute[] faces = parser.getFaces();
              faceImageView.setDrawer(new RaceCompetingDrawer(faces, specialInfo, bitmap.getWidth(), bitmap.getHeight()));

              if (faces.length == 0) {
                ReportHelp.INSTANCE
                    .reportLooksRequestSuccess("", 0,
                        CaptureResultService.captureCostTime, System.currentTimeMillis() - RaceCompetingTask.startTime,
                    ReportHelp.int2CaptureType(CaptureResultService.captureType));
              } else {
                // Builds the report string from each face's beauty and age, joined by the
                // separator. For example, faces (80, 25) and (70, 30) give 80+25、70+30.
                String recognizedObject = "";
                int cnt = 0;
                for (FaceAttributeResult.FaceAttribute face : faces) {
                  cnt++;
                  if (cnt != 1) {
                    recognizedObject += "、";
                  }
                  recognizedObject += face.beauty + "+" + face.age;
                }

                ReportHelp.INSTANCE
                    .reportLooksRequestSuccess(recognizedObject, faces.length,
                        CaptureResultService.captureCostTime, System.currentTimeMillis() - RaceCompetingTask.startTime,
                    ReportHelp.int2CaptureType(CaptureResultService.captureType));
              }

              // Posts an event to hide the panel, so the panel disappears on the next main-thread
              // dispatch, not right here.
              dismissRecognizeContainer();
              faceImageView.setVisibility(View.VISIBLE);

              Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.text_click_capture_btn_save_image), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
          };

          // The callback may arrive off the main thread, and Picasso's into() must be called on
          // the main thread, so the load is posted to the main looper.
          Runnable runnable = new Runnable() {
            @Override
            public void run() {
              Picasso.with(IjkPlayerActivity.this)
                  .load(new File(filePath))
                  .config(Bitmap.Config.RGB_565)
                  .into(faceTarget);
            }
          };
          new Handler(Looper.getMainLooper()).post(runnable);
        }
      }
    }
  };
  /**
   * Handles face-recognition results. Each outcome posts one error reason and sends a status
   * through CharacterRecognitionCommand. A failed request shows reason 3 and a not-found message
   * shows reason 1. A result with no parsable faces, or with no baike data, shows reason 0.
   */
  private RecImageManager.OnRecognizationCallback recognitionCallback = new RecImageManager.OnRecognizationCallback() {
    @Override
    public void onRecognizationResult(boolean isSuccess, final String message, final int scene, final JSONObject result, final SpecialInfo specialInfo, final String filePath) {
      LogUtil.info(TAG, "onRecognized");
      if (!isSuccess) {
        ReportHelp.INSTANCE.reportRecFail(message == null ? "" : message,
            ReportHelp.int2CaptureType(scene));
        EventBus.getDefault()
                .post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 3));
        CharacterRecognitionCommand
            .sendStatus(false, message);
      } else {
        String resultJson = result.toString();
        // The not-found case is recognized by a match on this message text inside the JSON.
        if (resultJson.contains("未找到请求的相关信息")) {
          ReportHelp.INSTANCE.reportRecFail("未找到请求的相关信息", ReportHelp.int2CaptureType(scene));
          EventBus.getDefault()
                  .post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 1));
          CharacterRecognitionCommand
            .sendStatus(false, "未找到请求的相关信息");
        } else if (resultJson.contains("baike")) {
          CharacterRecognitionCommand
            .sendStatus(true, null);
          FaceRecognizeResult recognizer = new FaceRecognizeResult();
          recognizer.parse(result);
          final FaceRecognizeResult.FaceInfo[] items = recognizer.getFaces();

          if (items.length == 0) {
            // No face passed parsing, so a failure is reported and error reason 0 is shown,
            // followed by a success report with zero counts.
            ReportHelp.INSTANCE.reportRecFail("识别出来的结果置信度小于0.8", ReportHelp.int2CaptureType(scene));
            EventBus.getDefault()
                    .post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 0));
            CharacterRecognitionCommand
                    .sendStatus(false, "识别出来的结果置信度小于0.8");

            ReportHelp.INSTANCE
                .reportRecRequestSuccess(0, "0", 0,
                    CaptureResultService.captureCostTime, System.currentTimeMillis() - RecognizeTask.startTime,
                ReportHelp.int2CaptureType(CaptureResultService.captureType));
          } else {
            recognizeTarget = new Target() {
              @Override
              public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                faceImageView.setImageBitmap(bitmap);
                CaptureManager.instance.attachView("faceimageview", faceImageView);

                boolean specialInfoMissing = false;
                FaceRecognizeDrawer drawer = null;
                // The drawer is first built with the special info. If the constructor throws
                // SpecialInfoException, a toast explains the fallback and the drawer is rebuilt
                // without it. If that also throws, drawer stays null and null is passed to
                // setDrawer.
                try {
                  drawer = new FaceRecognizeDrawer(items, specialInfo, bitmap.getWidth(), bitmap.getHeight());
                } catch (FaceRecognizeDrawer.SpecialInfoException e) {
                  specialInfoMissing = true;
                  ToastUtil.show("抱歉，画面中对应人物识别失败，已为您展示其他信息", Toast.LENGTH_SHORT);
                  e.printStackTrace();

                  try {
                    drawer = new FaceRecognizeDrawer(items, null, bitmap.getWidth(), bitmap.getHeight());
                  } catch (FaceRecognizeDrawer.SpecialInfoException e1) {
                    e1.printStackTrace();
                  }
                }

                faceImageView.setDrawer(drawer);

                // Joins only the named items with "+" and then appends the count of unnamed ones.
                // For items named A, (empty), B: cnt reaches 2, the string goes A, then A+B, then
                // A+B+1 (3 − 2). With no names the result is just +3.
                String recognizedObject = "";
                int cnt = 0;
                for (FaceRecognizeResult.FaceInfo item : items) {
                  if (!TextUtils.isEmpty(item.name)) {
                    cnt++;
                  } else {
                    continue;
                  }
                  if (cnt != 1) {
                    recognizedObject += "+";
                  }
                  recognizedObject += item.name;
                }

                recognizedObject += "+" + (items.length - cnt);

                ReportHelp.INSTANCE
                    .reportRecRequestSuccess(items.length, recognizedObject, items.length,
                        CaptureResultService.captureCostTime, System.currentTimeMillis() - RecognizeTask.startTime,
                    ReportHelp.int2CaptureType(CaptureResultService.captureType));

                // The save-image hint is skipped when the fallback toast was already shown, so the
                // two toasts don't stack.
                if (!specialInfoMissing) {
                  String toastStr = getApplicationContext().getString(R.string.text_click_capture_btn_save_image);
                  ToastUtil.show(toastStr, Toast.LENGTH_LONG);
                }

                dismissRecognizeContainer();
                faceImageView.setVisibility(View.VISIBLE);
              }

              @Override
              public void onBitmapFailed(Drawable drawable) {

              }

              @Override
              public void onPrepareLoad(Drawable drawable) {

              }
            };

            Runnable runnable = new Runnable() {
              @Override
              public void run() {
                Picasso.with(IjkPlayerActivity.this)
                    .load(new File(filePath))
                    .config(Bitmap.Config.RGB_565)
                    .into(recognizeTarget);
              }
            };
            new Handler(Looper.getMainLooper()).post(runnable);
          }
        } else {
          CharacterRecognitionCommand
              .sendStatus(false, "no baike");
          ReportHelp.INSTANCE
                  .reportRecRequestSuccess(0, "0", 0,
                      CaptureResultService.captureCostTime, System.currentTimeMillis() - RecognizeTask.startTime,
                  ReportHelp.int2CaptureType(CaptureResultService.captureType));
          EventBus.getDefault()
                  .post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 0));
        }
      }
    }
  };
  /**
   * Set by onPause and cleared by onResume. getTransportInfo reports STOPPED while it is true.
   */
  private boolean paused = false;
  /**
   * Time of the last back press that showed the quit toast. A second press within 2000 ms of it
   * finishes the activity.
   */
  private long lastBackPressTime = 0;

  /**
   * Releases any running player and clears the overlays before storing the new intent. With
   * playerStarted false, the initPlayer call from the following onResume reads this intent and
   * starts the new item.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    if (playerStarted) {
      releasePlayer();
      playerStarted = false;
    }
    hideFaceAndShowVideo();
    hideRecognizeContainer();

    //Save the new intent
    setIntent(intent);
  }

  /**
   * Hides the video and shows the network-error image in the cover view, which is also attached as
   * the capture source.
   */
  private void showNetworkError() {
    videoView.setVisibility(View.INVISIBLE);
    coverImageView.setVisibility(View.VISIBLE);
    Picasso.with(this)
        .load(R.mipmap.networkerror)
        .config(Bitmap.Config.RGB_565)
        .into(coverImageView);
    CaptureManager.instance.attachView("imageview", coverImageView);
    hideLoading();
  }

  /**
   * Reports the end of projection, stops and releases the video view, clears isPrepared and then
   * tells PlayerManager playback stopped.
   */
  private void releasePlayer() {
    LogUtil.info(TAG, "releaseplayer");
    //上报投屏结束
    ReportHelp.INSTANCE.projectionEnd();

    if (playbackExecutor != null) {
      playbackExecutor.shutdownNow();
    }
    videoView.stopPlayback();
    videoView.release(true);
    isPrepared = false;

    // Throwable is caught so an error from the native profiling call cannot skip
    // PlayerManager.stopPlayer below.
    try {
      IjkMediaPlayer.native_profileEnd();
    } catch (Throwable e) {
      e.printStackTrace();
    }

    PlayerManager.instance.stopPlayer();
  }

  /**
   * The capture source is re-attached from the current visibility on every call. Only after that
   * does the playerStarted guard return, so a resume always restores the capture view even when
   * playback is already running.
   */
  private void initPlayer() {

    LogUtil.info(TAG, "initplayer");

    if (coverImageView != null && coverImageView.getVisibility() == View.VISIBLE) {
      CaptureManager.instance.attachView("imageview", coverImageView);
    } else if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
      CaptureManager.instance.attachCachedView("textureview");
    }

    if (faceImageView != null && faceImageView.getVisibility() == View.VISIBLE) {
      CaptureManager.instance.attachView("faceimageview", faceImageView);
    }

    if (playerStarted) {
      LogUtil.info(TAG, "mediaplayerPresent");
      return;
    }

    hideLoading();

    Intent intent = getIntent();
    videoPath = intent.getStringExtra("videoPath");

    final String action = intent.getAction();

    // For ACTION_VIEW intents the data URI replaces the videoPath extra.
    if (!TextUtils.isEmpty(action)) {
      if (action.equals(Intent.ACTION_VIEW)) {
        videoPath = intent.getDataString();
      }
    }
    //Declare type as image to display image
    String type = intent.getStringExtra("type");

    // A missing type is treated as empty, which sends the intent to the video branch.
    if (type == null) {
      type = "";
    }


    // Image branch: the path is loaded into the cover view, fitted inside 1920x1080, with a
    // fallback image on error. playerStarted stays false here, so every onStart and onResume
    // reloads the image.
    if (type.startsWith("image")) {
      videoView.setVisibility(View.INVISIBLE);
      coverImageView.setVisibility(View.VISIBLE);

      Picasso.with(IjkPlayerActivity.this)
          .load(videoPath)
          .centerInside()
          .resize(1920, 1080)
          .error(R.mipmap.loadfail)
          .into(coverImageView, new Callback() {
            @Override
            public void onSuccess() {
              // Projection start is reported only once the image has actually loaded.
              ReportHelp.INSTANCE.projectionStart(PlayerManager.instance.getPlaySrc(), PlayerManager.instance.getTitle(),
                      PlayerManager.instance.getContentType(), PlayerManager.instance.isFromRoo());
            }

            @Override
            public void onError() {

            }
          });

      CaptureManager.instance.attachView("imageview", coverImageView);

      if(faceImageView.getVisibility() == View.VISIBLE){
        CaptureManager.instance.attachView("faceimageview", faceImageView);
      }
    } else {

      // When the native libraries are not ready a download is started and playback still goes
      // ahead. Profiling begins only when they are ready.
      if (!LibLoader.INSTANCE.isReady()) {
        LogUtil.info(TAG, "libs are not ready");
        LibLoader.INSTANCE.startDownloadAsync();
      } else {
        IjkMediaPlayer.native_profileBegin(LOADING_LIB_MODULE);
      }

      videoView.setVisibility(View.VISIBLE);
      // For audio the cover stays visible over the video view. onPrepared fills it with the music
      // image.
      if (type.startsWith("audio")) {
        coverImageView.setVisibility(View.VISIBLE);
      } else {
        coverImageView.setVisibility(View.INVISIBLE);
      }

      //Disable next and prev button
      AndroidMediaController mediaController = new AndroidMediaController(this, true);
      mediaController.setPrevNextListeners(noOpClickListener, noOpClickListener);
      videoView.setMediaController(mediaController);

      // A null path ends the activity before any listener or PlayerManager registration.
      if (videoPath == null) {
        Log.e(TAG, "Null Data Source\n");
        finish();
        return;
      }

      // The listeners are set before start() so that prepared, info and error callbacks for this
      // stream are not missed.
      videoView.setVideoPath(videoPath);
      videoView.setOnCompletionListener(completionListener);
      videoView.setOnErrorListener(errorListener);
      videoView.setOnPreparedListener(preparedListener);
      videoView.setOnInfoListener(infoListener);
      videoView.start();

      CaptureManager.instance.attachCachedView("textureview");
      playerStarted = true;

      String metadata = intent.getStringExtra("metadata");
      // Quality monitoring is registered only when the metadata mentions qualitys.
      if (metadata != null && metadata.contains("qualitys")) {
        NetSpeedUtil.INSTANCE.registerListener(connectionListener);
      }

      // The spinner and placeholder stay up until the info listener sees rendering start.
      showLoading();
      placeholderView.setVisibility(View.VISIBLE);
    }

    // Both the image and media branches register this activity with PlayerManager as the control
    // for the new media info.
    MediaInfo mediaInfo = new MediaInfo(videoPath, intent.getStringExtra("metadata"));
    PlayerManager.instance.startPlayer(this, mediaInfo);
  }

  private void showLoading() {
    Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise_infinite);

    loadingImage.startAnimation(rotateAnimation);
    loadingImage.setVisibility(View.VISIBLE);
  }

  private void hideLoading() {
    loadingImage.clearAnimation();
    loadingImage.setVisibility(View.INVISIBLE);
  }

  /**
   * Rendering start hides the spinner and placeholder. Buffering start begins network-speed
   * sampling and shows the spinner, and buffering end stops both. Code 10002 also hides the
   * spinner. Returning false leaves the info unconsumed.
   */
  private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
      switch (i) {
        case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:

          hideLoading();
          placeholderView.setVisibility(View.INVISIBLE);
          break;
        case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:

          NetSpeedUtil.INSTANCE.start();
          showLoading();

          break;

        case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:

          NetSpeedUtil.INSTANCE.stop();
          hideLoading();
          break;

        case 10002:

          hideLoading();
          break;
      }
      return false;
    }
  };

  /**
   * Restores a saved intent before the views are bound, then registers for EventBus events and
   * recognition callbacks. Playback itself starts later in onStart.
   */
  @Override
  protected void onCreate(
      Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActivityHelper.init(this);
    CaptureManager.instance.setIjkPlayerForground(true);

    setContentView(R.layout.activity_ijkplayer);

    if (savedInstanceState != null) {
      Intent intent = savedInstanceState.getParcelable(KEY_SAVE_INTENT);

      if (intent != null) {
        setIntent(intent);
      }
    }

    bindViews();
    initViewList();
    EventBus.getDefault().register(this);
    registerRecognitionCallbacks();


  }

  private void bindViews() {
    videoView = (IjkVideoView) findViewById(R.id.ijkplayer);
    coverImageView = (ImageView) findViewById(R.id.ijk_img);
    loadingImage = (ImageView) findViewById(R.id.loading_img);
    faceImageView = (FaceImageView) findViewById(R.id.ai_img);
    placeholderView = (ImageView) findViewById(R.id.iv_video_placeholder);
    recognizeContainer = findViewById(R.id.recognize_or_race_container);
    recognizeErrorView = findViewById(R.id.recognize_or_race_error);
    recognizeErrorText = (TextView) findViewById(R.id.recognize_or_race_error_text);
    recognizingView = findViewById(R.id.recognize_or_race_ing);
    recognizingImage = (ImageView) findViewById(R.id.recognize_or_race_ing_image);
    recognizingText = (TextView) findViewById(R.id.recognize_or_race_ing_text);
  }

  /**
   * Only these two views are toggled by id in showRecognizeState. The container is handled
   * separately.
   */
  private void initViewList() {
    stateViews = new LinkedList<>();
    stateViews.add(recognizeErrorView);
    stateViews.add(recognizingView);
  }

  /**
   * state is a view id. The container id hides the whole panel, and any other id shows it. For the
   * error view, reasons 0 to 4 pick the message, and any other reason keeps the previous text. For
   * the in-progress view, reason 0 or 1 picks the text and the spinner animates. Any other state
   * stops the spinner. Finally only the child whose id equals state stays visible, so the
   * container id hides both.
   */
  private void showRecognizeState(int state, int reason) {
    if (state == R.id.recognize_or_race_container) {
      recognizeContainer.setVisibility(View.INVISIBLE);
    } else {
      recognizeContainer.setVisibility(View.VISIBLE);
    }

    if (state == R.id.recognize_or_race_error) {
      switch (reason) {
        case 0:
          recognizeErrorText.setText("抱歉，识别失败，您可以在其他画面中再次尝试人物识别功能");
          break;

        case 1:
          recognizeErrorText.setText("抱歉，画面中空无一人，您可以在其他画面中再次尝试人物识别功能");
          break;

        case 2:
          recognizeErrorText.setText("抱歉，画面中空无一人，您可以在其他画面中再次尝试颜值比拼功能");
          break;

        case 3:
          recognizeErrorText.setText("抱歉，识别失败，请您稍后重试");
          break;

        case 4:
          recognizeErrorText.setText("抱歉，颜值比拼失败，请稍后重试");
          break;
      }
    }

    if (state == R.id.recognize_or_race_ing) {
      Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate_infinite);
      recognizingImage.setAnimation(rotateAnimation);
      rotateAnimation.startNow();

      switch (reason) {
        case 0:
          recognizingText.setText("正在识别中...");
          break;

        case 1:
          recognizingText.setText("大众评审正在投票中...");
          break;
      }
    } else {
      recognizingImage.clearAnimation();
    }

    for (View stateView : stateViews) {
      if (stateView.getId() == state) {
        stateView.setVisibility(View.VISIBLE);
      } else {
        stateView.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Returns true when the panel was visible, so the key or back handlers treat the press as used
   * up. The hide itself happens asynchronously through the posted event.
   */
  private boolean dismissRecognizeContainer() {
    if (recognizeContainer.getVisibility() == View.VISIBLE) {
      EventBus.getDefault()
              .post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_container, 0));
      return true;
    }

    return false;
  }

  /**
   * Hides the panel synchronously, unlike dismissRecognizeContainer, for use while the intent or
   * the playback is being replaced.
   */
  private void hideRecognizeContainer() {
    if (recognizeContainer.getVisibility() == View.VISIBLE) {
      recognizeContainer.setVisibility(View.INVISIBLE);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleShowProgressViewEvent(RecImageManager.ShowProgressViewEvent event) {
    // A view id of 0 stands for the in-progress view.
    if (event.viewId == 0) {
      showRecognizeState(R.id.recognize_or_race_ing, event.type);
    } else {
      showRecognizeState(event.viewId, event.type);
    }
  }

  private void registerRecognitionCallbacks() {
    RecImageManager.instance.setOnRaceCompetingCallback(raceCallback);
    RecImageManager.instance.setOnRecognizationCallback(recognitionCallback);
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    Intent intent = getIntent();
    // Saves the intent so a recreated activity replays the same item.
    savedInstanceState.putParcelable(KEY_SAVE_INTENT, intent);
  }

  @Override
  protected void onStart() {
    super.onStart();
    initPlayer();
  }

  @Override
  protected void onResume() {
    // Any exception from these two calls is caught and ignored, so initPlayer still runs and
    // paused is still cleared.
    try {
      CaptureManager.instance.setIjkPlayerForground(true);
      super.onResume();
    } catch (Exception e) { }
    initPlayer();
    paused = false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    CaptureManager.instance.setIjkPlayerForground(false);
    paused = true;
  }

  /**
   * Pauses and detaches the capture view. The player is kept until onDestroy or a new intent
   * releases it.
   */
  @Override
  protected void onStop() {
    LogUtil.info(TAG, "onStop");
    super.onStop();
    if (videoView != null) {
      videoView.pause();
    }

    CaptureManager.instance.detachView();
  }

  /**
   * Unregisters the listeners and callbacks and clears the face view and the targets before
   * releasing the player. After this, play() sees a null faceImageView.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    NetSpeedUtil.INSTANCE.unregisterListener(connectionListener);
    CaptureManager.instance.detachView();
    EventBus.getDefault().unregister(this);
    RecImageManager.instance.setOnRaceCompetingCallback(null);
    RecImageManager.instance.setOnRecognizationCallback(null);
    if (seekExecutor != null) {
      seekExecutor.shutdownNow();
    }
    if (faceImageView != null) {
      faceImageView.setVisibility(View.INVISIBLE);
      faceImageView = null;
    }
    faceTarget = null;
    recognizeTarget = null;
    releasePlayer();
  }

  /**
   * With video visible, the layered handling in handleBackPress applies. With only the face image
   * up, the press hides it. Otherwise an open panel is dismissed, and only when no panel was open
   * does the activity close normally.
   */
  @Override
  public void onBackPressed() {
    if (videoView.getVisibility() == View.VISIBLE) {
      handleBackPress();
    } else if (faceImageView.getVisibility() == View.VISIBLE) {
      Handler uiHandler = new Handler(getMainLooper());

      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          hideFaceAndShowVideo();
        }
      };
      uiHandler.post(runnable);
    } else {
      if (!dismissRecognizeContainer()) {
        super.onBackPressed();
      }
    }
  }

  /**
   * Back first closes the recognition panel, then the face overlay. Only then does it need a
   * double press. A press at 10000 ms toasts, and one at 11500 finishes (1500 ≤ 2000). One at
   * 12500 instead toasts again and restarts the window.
   */
  private void handleBackPress() {
    if (!dismissRecognizeContainer()) {
      if (faceImageView.getVisibility() == View.VISIBLE) {
        Handler uiHandler = new Handler(getMainLooper());

        Runnable runnable = new Runnable() {
          @Override
          public void run() {
            hideFaceAndShowVideo();
          }
        };
        uiHandler.post(runnable);
      } else {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
          Toast.makeText(IjkPlayerActivity.this, R.string.toast_quit, Toast.LENGTH_SHORT).show();
          lastBackPressTime = System.currentTimeMillis();
        } else {
          finish();
        }
      }
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    LogUtil.info(TAG, "dispatchKeyEvent");
    // Any key shows the controller while video is visible.
    if (videoView.getVisibility() == View.VISIBLE) {
      try {
        videoView.setControllerVisibility(true);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Up and down are consumed for both press and release, so they never reach the controller.
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
          return true;
      }

      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (event.getKeyCode()) {
          case KeyEvent.KEYCODE_DPAD_CENTER:
          case KeyEvent.KEYCODE_ENTER:
            if (!dismissRecognizeContainer()) {
              if (faceImageView.getVisibility() == View.VISIBLE) {
                Handler uiHandler = new Handler(getMainLooper());
                Runnable runnable = new Runnable() {
                  @Override
                  public void run() {
                    hideFaceAndShowVideo();
                  }
                };
                uiHandler.post(runnable);
              } else {
                long currentTimeMillis = System.currentTimeMillis();
                // Inside either 1000 ms window the press forces pause or play. Outside both
                // windows it toggles on isPlaying(). Each start re-attaches the texture view for
                // capture.
                if (currentTimeMillis - lastCenterTapTime < 1000) {
                  videoView.pause();
                } else if (currentTimeMillis - previousCenterTapTime < 1000) {
                  videoView.start();
                  CaptureManager.instance.attachCachedView("textureview");
                } else {
                  if (videoView.isPlaying()) {
                    videoView.pause();
                  } else {
                    videoView.start();
                    CaptureManager.instance.attachCachedView("textureview");
                  }
                }
              }
            }
            return true;
          case KeyEvent.KEYCODE_DPAD_LEFT:
            // Seeking is blocked while the face overlay or the recognition panel is showing, yet
            // the key is still consumed.
            if (faceImageView.getVisibility() != View.VISIBLE) {
              if (recognizeContainer.getVisibility() != View.VISIBLE) {
                skipTenSeconds(false);
              }
            }
            return true;
          case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (faceImageView.getVisibility() != View.VISIBLE) {
              if (recognizeContainer.getVisibility() != View.VISIBLE) {
                skipTenSeconds(true);
              }
            }
            return true;
          case KeyEvent.KEYCODE_ESCAPE:
          case KeyEvent.KEYCODE_BACK:
            handleBackPress();
            return true;
        }
      }
    } else {
      // No video shown: center only closes the panel or face overlay. KEYCODE_BACK isn't caught in
      // this branch, so it goes on to the default key handling.
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
          return true;
      }

      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (event.getKeyCode()) {
          case KeyEvent.KEYCODE_DPAD_CENTER:
          case KeyEvent.KEYCODE_ENTER:
            if (!dismissRecognizeContainer()) {
              if (faceImageView.getVisibility() == View.VISIBLE) {
                Handler uiHandler = new Handler(getMainLooper());
                Runnable runnable = new Runnable() {
                  @Override
                  public void run() {
                    hideFaceAndShowVideo();
                  }
                };
                uiHandler.post(runnable);
              }
            }
            return true;
          case KeyEvent.KEYCODE_ESCAPE:
            handleBackPress();
            return true;
        }
      }
    }

    return super.dispatchKeyEvent(event);
  }

  /**
   * Pauses, moves the target 10 s, clamps it to [0, duration], seeks, and schedules playback to
   * resume 1000 ms later. Example: at 60000 ms two quick right presses give 70000 and then 80000.
   * With a duration of 75000 the second is clamped to 75000. When getDuration() is 0 or less, no
   * seek or resume is scheduled and the video stays paused.
   */
  private void skipTenSeconds(boolean skipRight) {
    if (seekExecutor != null) {
      seekExecutor.shutdownNow();
    }
    seekExecutor = Executors.newSingleThreadScheduledExecutor();

    videoView.pause();

    // After more than 1000 ms since the last seek, the target restarts from the real position.
    // Otherwise it builds on the pending target.
    if (System.currentTimeMillis() - lastSeekTime > 1000) {
      long currentPosition = videoView.getCurrentPosition();
      seekTarget = skipRight ? currentPosition + 10000 : currentPosition - 10000;
    } else {
      seekTarget = skipRight ? seekTarget + 10000 : seekTarget - 10000;
    }

    if (videoView.getDuration() > 0) {
      seekTarget = clamp(0, videoView.getDuration(), (int) seekTarget);
      videoView.seekTo((int) seekTarget);
      lastSeekTime = System.currentTimeMillis();
      seekExecutor.schedule(new Runnable() {
        @Override
        public void run() {
          videoView.start();
          CaptureManager.instance.attachCachedView("textureview");
        }
      }, 1000, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Hides the face overlay and re-attaches whichever source is showing underneath. The cover image
   * is preferred, and the texture view is used only when the player is in a playback state.
   */
  private void hideFaceAndShowVideo() {
    faceImageView.setVisibility(View.INVISIBLE);
    if (coverImageView.getVisibility() == View.VISIBLE) {
      CaptureManager.instance.attachView("imageview", coverImageView);
    } else if (videoView.isInPlaybackState()) {
      CaptureManager.instance.attachCachedView("textureview");
    }
  }

  /**
   * Returns value bounded to [downLimit, uplimit]. For example, (0, 120000, 130000) gives 120000
   * and (0, 120000, -5000) gives 0. If downLimit exceeds uplimit, a warning is logged and uplimit
   * is returned.
   */
  private long clamp(long downLimit, long uplimit, long value) {

    if (downLimit > uplimit) {
      LogUtil.warn(TAG, "downLimit is larger than upLimit!downlimit : " + downLimit + " uplimit : " + uplimit + " value : " + value);
    }

    long min = Math.max(downLimit, value);
    return Math.min(min, uplimit);
  }

  @Override
  public TransportInfo getTransportInfo() {
    // PLAYING or PAUSED_PLAYBACK only while video is visible and the activity is not paused. Image
    // mode and the paused activity both report STOPPED.
    if (videoView.getVisibility() == View.VISIBLE && !paused) {
      return new TransportInfo(videoView.isPlaying() ? TransportState.PLAYING : TransportState.PAUSED_PLAYBACK);
    }

    return new TransportInfo(TransportState.STOPPED);
  }

  @Override
  public PositionInfo getPositionInfo() {
    // Milliseconds are divided down to whole seconds before formatting, e.g. 125400 ms becomes
    // 125.
    String totalTime = TimeFormatter.formatDuration(videoView.getDuration() / 1000);
    String currentTime = TimeFormatter.formatDuration(videoView.getCurrentPosition() / 1000);

    // Track 0, with the current time used for both the relative and the absolute position.
    return new PositionInfo(0, totalTime, videoPath, currentTime, currentTime);
  }

  @Override
  public void stop() {
    videoView.stopPlayback();
    LogUtil.info(TAG, "stop");
    finish();
  }

  /**
   * Starts playback first and hides the overlays only if the view reached a playback state.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onHideAiAndPlay(HideAiAndPlayEvent event) {
    if (videoView != null) {
      videoView.start();
      if (videoView.isInPlaybackState()) {
        CaptureManager.instance.attachCachedView("textureview");
        hideRecognizeContainer();
        hideFaceAndShowVideo();
      }
    }
  }

  @Override
  public void play() {
    // A null face view means onDestroy has run, and playback is started without capture
    // attachment. A visible face overlay makes remote play requests do nothing.
    if (faceImageView == null) {
      if (videoView != null) {
        videoView.start();
      }
    } else {
      if (faceImageView.getVisibility() != View.VISIBLE) {
        if (videoView != null) {
          videoView.start();
          if (videoView.isInPlaybackState()) {
            CaptureManager.instance.attachCachedView("textureview");
          }
        }
      }
    }
  }

  @Override
  public void pause() {
    videoView.pause();
  }

  @Override
  public void seekTo(long seekTime) {
    // Requests before onPrepared are dropped. The position is narrowed to int milliseconds.
    if (isPrepared) {
      videoView.seekTo((int) seekTime);
    }
  }

  @Override
  public void next() {

  }

  @Override
  public String getPlayerType() {
    return "IjkPlayer";
  }

  /**
   * Warms Picasso's cache with the same centerInside and 1920x1080 resize as the image branch of
   * initPlayer, so the later load of that URI can match the cached entry.
   */
  public void preloadNext(String nextUri) {
    LogUtil.info(TAG, "nextUri:" + nextUri);
    Picasso.with(this).load(nextUri).centerInside().resize(1920, 1080).fetch();
  }

  // Event that hides the AI overlay and resumes playback
  public static class HideAiAndPlayEvent {
  }

  /**
   * Shows the quality hint at most once per activity instance. The first POOR or MODERATE reading
   * sets reported, and the toast appears only if the current quality is 1 at that moment.
   */
  private class ConnectionQualityListener implements ConnectionClassManager.ConnectionChangeListener {

    private boolean reported;

    @Override
    public void onQualityChanged(ConnectionQuality quality) {
      if (!reported) {
        switch (quality) {
          case POOR:
          case MODERATE:
            if (PlayerManager.instance.getCurrentQuality() == 1) {
              Toast.makeText(IjkPlayerActivity.this, "网络状况不佳，建议您到手机上切换清晰度", Toast.LENGTH_LONG).show();
            }
            reported = true;
            break;
          default:
            break;
        }
      }
    }
  }


}
