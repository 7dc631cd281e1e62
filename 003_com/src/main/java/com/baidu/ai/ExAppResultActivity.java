/*
 * Shows the result of one of two face requests on a captured image: type 0 runs person recognition
 * and type 1 runs a looks contest, both through RecImageManager with this activity as callback.
 * Progress and error states are posted as ShowProgressViewEvent and applied by the MAIN-thread
 * subscriber through showState, so posts from result callbacks still update views on the UI
 * thread. On success the image file is loaded with Picasso into a held Target, a drawer built from
 * the JSON result goes to FaceImageView, and the overlay is dismissed. Center, enter, escape or
 * back closes the screen.
 */
package com.baidu.ai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.capture.CaptureManager;
import com.baidu.capture.CaptureResultService;
import com.baidu.common.LogUtil;
import com.baidu.common.ToastUtil;
import com.baidu.recimage.RaceCompetingRequest;
import com.baidu.recimage.RecImageManager;
import com.baidu.recimage.RecognizeRequest;
import com.baidu.recimage.SpecialInfo;
import com.baidu.report.ReportHelp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ExAppResultActivity extends Activity implements RecImageManager.OnRaceCompetingCallback, RecImageManager.OnRecognizationCallback {

    FaceImageView faceImageView;
    Target looksTarget;
    Target recTarget;

    private View recognizeContainer;
    private View errorView;
    private TextView errorText;
    private View ingView;
    private ImageView ingImage;
    private TextView ingText;

    private List<View> progressViews;


    /**
     * The four extras written here are the ones handleIntent reads back; FLAG_ACTIVITY_NEW_TASK
     * lets a non-activity context start this screen.
     */
    public static void launch(Context context, SpecialInfo info, String filepath, int captureType, int type) {
        Intent intent = new Intent(context, ExAppResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("com.baidu.capture.param.specialinfo", info);
        intent.putExtra("com.baidu.capture.param.type", type);
        intent.putExtra("com.baidu.capture.param.captureType", captureType);
        intent.putExtra("com.baidu.capture.param.filepath", filepath);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so without replacing it a relaunch of the existing
        // instance would rerun the old request.
        setIntent(intent);
        handleIntent();
    }

    /**
     * The container id hides the overlay; any other id shows it and then shows only the matching
     * entry of progressViews, so the container id hides both error and progress views. Example:
     * error id with state 2 shows the container, sets the no-person looks message, stops the
     * spinner, shows the error view and hides the progress view. Error states outside 0 to 4 keep
     * the previous text.
     */
    private void showState(int viewId, int state) {
        if (viewId == R.id.recognize_or_race_container) {
            recognizeContainer.setVisibility(View.INVISIBLE);
        } else {
            recognizeContainer.setVisibility(View.VISIBLE);
        }

        if (viewId == R.id.recognize_or_race_error) {
            switch (state) {
                case 0:
                    errorText.setText("抱歉，识别失败，您可以在其他画面中再次尝试人物识别功能");
                    break;
                case 1:
                    errorText.setText("抱歉，画面中空无一人，您可以在其他画面中再次尝试人物识别功能");
                    break;
                case 2:
                    errorText.setText("抱歉，画面中空无一人，您可以在其他画面中再次尝试颜值比拼功能");
                    break;
                case 3:
                    errorText.setText("抱歉，识别失败，请您稍后重试");
                    break;
                case 4:
                    errorText.setText("抱歉，颜值比拼失败，请稍后重试");
                    break;
            }
        }

        if (viewId == R.id.recognize_or_race_ing) {
            // Loaded and started on each progress state and cleared for any other view, so the
            // spinner runs only while the progress view shows.
            final Animation ani = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate_infinite);
            ingImage.setAnimation(ani);
            ani.startNow();
            switch (state) {
                case 0:
                    ingText.setText("正在识别中...");
                    break;
                case 1:
                    ingText.setText("大众评审正在投票中...");
                    break;
                default:
                    LogUtil.w(this.getClass().getSimpleName(), "type is not 0 and not 1");
                    ingText.setText("正在识别中...");
                    break;
            }
        } else {
            ingImage.clearAnimation();
        }

        for (View view : progressViews) {
            if (view.getId() == viewId) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the overlay through the same event path as every other state change; when the
     * container is not visible it posts nothing and returns false.
     */
    private boolean dismissContainer() {
        if (this.recognizeContainer.getVisibility() == View.VISIBLE) {
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_container, 0));
            return true;
        }
        return false;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowProgressViewEvent(RecImageManager.ShowProgressViewEvent event) {
        // a view id of 0 stands for the "in progress" view
        if (event.viewId == 0) {
            showState(R.id.recognize_or_race_ing, event.state);
        } else {
            showState(event.viewId, event.state);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_result);

        // bindViews must come first because initProgressViews stores the bound views, and
        // registration must precede handleIntent because handleIntent posts events this activity
        // has to receive.
        bindViews();
        initProgressViews();
        EventBus.getDefault().register(this);
        handleIntent();
    }

    /**
     * Sets the progress text from type, then either reports a missing file path or starts the
     * request. Type defaults to 0 and captureType to 2; a type other than 0 or 1 posts nothing and
     * starts nothing.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            LogUtil.e(this.getClass().getSimpleName(), "intent is null");
            return;
        }
        final SpecialInfo info = (SpecialInfo) intent.getSerializableExtra("com.baidu.capture.param.specialinfo");
        final int type = intent.getIntExtra("com.baidu.capture.param.type", 0);
        if (type == 0) {
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(0, 0));
        } else if (type == 1) {
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(0, 1));
        }
        final String filePath = intent.getStringExtra("com.baidu.capture.param.filepath");
        // An empty or absent path shows error state 3 for recognition and 4 for the looks contest,
        // the same states a failed request shows.
        if (TextUtils.isEmpty(filePath)) {
            if (type == 0) {
                EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 3));
            } else if (type == 1) {
                EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 4));
            }
        } else {
            final int captureType = intent.getIntExtra("com.baidu.capture.param.captureType", 2);
            startRecognition(type, info, filePath, captureType);
        }
    }


    private void bindViews() {
        faceImageView = (FaceImageView) findViewById(R.id.face);
        recognizeContainer = findViewById(R.id.recognize_or_race_container);
        errorView = findViewById(R.id.recognize_or_race_error);
        errorText = (TextView) findViewById(R.id.recognize_or_race_error_text);
        ingView = findViewById(R.id.recognize_or_race_ing);
        ingImage = (ImageView) findViewById(R.id.recognize_or_race_ing_image);
        ingText = (TextView) findViewById(R.id.recognize_or_race_ing_text);
    }

    private void initProgressViews() {
        progressViews = new LinkedList<>();
        progressViews.add(errorView);
        progressViews.add(ingView);
    }

    private void startRecognition(int type, SpecialInfo info, String filePath,
                                  int captureType) {
        // The callback is set before the request starts so even a quick result has a receiver.
        if (type == 1) {
            // 启动颜值识别并开始ing
            RecImageManager.instance.setOnRaceCompetingCallback(this);
            RecImageManager.instance.raceCompeting(info, filePath, captureType);
        } else if (type == 0) {
            // 启动人物识别并开始ing
            RecImageManager.instance.setOnRecognizationCallback(this);
            RecImageManager.instance.recognize(info, filePath, captureType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (faceImageView != null) {
            CaptureManager.instance.attachView("faceimageview", faceImageView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CaptureManager.instance.detachView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later events from reaching this finished activity; clearing the
        // targets drops references to any pending load.
        CaptureManager.instance.detachView();
        EventBus.getDefault().unregister(this);
        looksTarget = null;
        recTarget = null;
    }

    /**
     * Three cases: a failed request shows error state 4, JSON text containing "result_num":0 shows
     * the no-person state 2, and anything else loads the image and draws scores. The zero check is
     * a substring match on the serialized JSON and matches only that exact text.
     */
    @Override
    public void onRaceCompetingResult(
            boolean success, final String errorCode, final int faceSelectionType,
            final JSONObject json,
            final SpecialInfo info, final String filePath) {
        if (!success) {
            ReportHelp.INSTANCE.reportLooksShowFailed(errorCode);
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 4));
            LooksStatistics.onResult(false, errorCode);
        } else if (json.toString().contains("\"result_num\":0")) {
            LooksStatistics.onResult(false, "result_num : 0");
            ReportHelp.INSTANCE.reportLooksRequestSuccess("", 0, CaptureResultService.captureType,
                    System.currentTimeMillis() - RaceCompetingRequest.getStartTime(),
                    ReportHelp.int2CaptureType(CaptureResultService.captureFrom));
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 2));
        } else {
            LooksStatistics.onResult(true, null);
            // Picasso keeps only a weak reference to a Target, so this field keeps it alive until
            // the load finishes.
            looksTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    faceImageView.setImageBitmap(bitmap);

                    LooksResultParser parser = new LooksResultParser();
                    parser.parse(json);
                    LooksResultParser.LooksFaceInfo[] faces = parser.getFaces();

                    LooksFaceDrawer drawer = new LooksFaceDrawer(faces, info, bitmap.getWidth(), bitmap.getHeight());
                    faceImageView.setDrawer(drawer);

                    // 此时人脸识别成功
                    if (faces.length == 0) {
                        ReportHelp.INSTANCE.reportLooksRequestSuccess("", 0, CaptureResultService.captureType,
                                System.currentTimeMillis() - RaceCompetingRequest.getStartTime(),
                                ReportHelp.int2CaptureType(CaptureResultService.captureFrom));
                    } else {
                        // Joins name+score pairs with "、" and counts faces; faces A scoring 80 and
                        // B scoring 75 give "A+80、B+75" and a count of 2.
                        StringBuilder sb1 = new StringBuilder();
                        int realFaceNum1 = 0;
                        int num = 0;
                        for (LooksResultParser.LooksFaceInfo face : faces) {
                            if (num++ == 0) {
                                realFaceNum1 += 1;
                            } else {
                                realFaceNum1 += 1;
                                sb1.append("、");
                            }
                            sb1.append(face.name).append("+").append(face.score);
                        }

                        String realName = sb1.toString();
                        ReportHelp.INSTANCE.reportLooksRequestSuccess(realName, realFaceNum1, CaptureResultService.captureType,
                                System.currentTimeMillis() - RaceCompetingRequest.getStartTime(),
                                ReportHelp.int2CaptureType(CaptureResultService.captureFrom));
                    }

                    Toast.makeText(getApplicationContext(),
                            getApplicationContext().getString(R.string.text_click_capture_btn_save_image),
                            Toast.LENGTH_LONG).show();

                    dismissContainer();
                    CaptureManager.instance.attachView("faceimageview", faceImageView);
                    faceImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 4));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Posted to the main looper so the Picasso load into a Target starts on the main
            // thread, whichever thread delivered this result.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving the
                    // bitmap's memory.
                    Picasso.with(ExAppResultActivity.this).load(new File(filePath))
                            .config(Bitmap.Config.RGB_565)
                            .into(looksTarget);
                }
            };
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Checks run in order: a failure shows state 3 and reports a null code as empty, JSON text
     * with the not-found message shows state 1, JSON text without "baike" shows state 0 and
     * reports zero faces, and only the rest loads and draws faces. All content checks are
     * substring matches on the whole serialized JSON.
     */
    @Override
    public void onRecognizationResult(
            boolean success, String errorCode, final int faceSelectionType, final JSONObject json,
            final SpecialInfo info, final String filePath) {

        if (!success) {
            ReportHelp.INSTANCE.reportRecFail(errorCode == null ? "" : errorCode, ReportHelp.int2CaptureType(faceSelectionType));
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 3));
            RecognizeStatistics.onResult(false, errorCode);
        } else if (json.toString().contains("未找到请求的相关信息")) {
            ReportHelp.INSTANCE.reportRecFail("未找到请求的相关信息", ReportHelp.int2CaptureType(faceSelectionType));
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 1));
            RecognizeStatistics.onResult(false, "未找到请求的相关信息");
        } else if (!json.toString().contains("baike")) {
            RecognizeStatistics.onResult(false, "no baike");
            ReportHelp.INSTANCE.reportRecRequestSuccess(0, "0", 0, CaptureResultService.captureType,
                    System.currentTimeMillis() - RecognizeRequest.getStartTime(),
                    ReportHelp.int2CaptureType(CaptureResultService.captureFrom));
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 0));
        } else {
            // 人脸识别成功
            RecognizeStatistics.onResult(true, null);
            recTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    faceImageView.setImageBitmap(bitmap);

                    FaceData faceData = new FaceData();
                    faceData.parse(json);
                    FaceData.Face[] faces = faceData.getFaces();

                    boolean toast = false;
                    FaceRecognizeDrawer drawer = null;
                    // If the drawer rejects the SpecialInfo, a toast explains the fallback and the
                    // drawer is rebuilt without it; if that also throws, the drawer stays null and
                    // only the bitmap shows. The toast flag then suppresses the save hint so just
                    // one toast appears.
                    try {
                        drawer = new FaceRecognizeDrawer(faces, info, bitmap.getWidth(), bitmap.getHeight());
                    } catch (FaceRecognizeDrawer.SpecialInfoException e) {
                        toast = true;
                        ToastUtil.show("抱歉，画面中对应人物识别失败，已为您展示其他信息", Toast.LENGTH_SHORT);
                        e.printStackTrace();
                        try {
                            drawer = new FaceRecognizeDrawer(faces, null, bitmap.getWidth(), bitmap.getHeight());
                        } catch (FaceRecognizeDrawer.SpecialInfoException e1) {
                            e1.printStackTrace();
                        }
                    }
                    faceImageView.setDrawer(drawer);

                    // Unnamed faces are left out of the names but still counted in faces.length:
                    // faces named A, empty and B give "A+B", realFaceNum 2 and realName "A+B+1",
                    // and three unnamed faces give "+3".
                    StringBuilder sb = new StringBuilder();
                    int realFaceNum = 0;
                    for (FaceData.Face face : faces) {
                        if (!TextUtils.isEmpty(face.name)) {
                            if (realFaceNum++ != 0) {
                                sb.append("+");
                            }
                            sb.append(face.name);
                        }
                    }
                    String realName = sb.toString() + "+" + (faces.length - realFaceNum); // recognized names + unrecognized count
                    ReportHelp.INSTANCE.reportRecRequestSuccess(realFaceNum, realName, faces.length, CaptureResultService.captureType,
                            System.currentTimeMillis() - RecognizeRequest.getStartTime(),
                            ReportHelp.int2CaptureType(CaptureResultService.captureFrom));

                    if (!toast) {
                        ToastUtil.show(getApplicationContext().getString(R.string.text_click_capture_btn_save_image), Toast.LENGTH_LONG);
                    }

                    dismissContainer();
                    CaptureManager.instance.attachView("faceimageview", faceImageView);
                    faceImageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 3));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Picasso.with(ExAppResultActivity.this).load(new File(filePath))
                            .config(Bitmap.Config.RGB_565)
                            .into(recTarget);
                }
            };
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up and down are swallowed for every action so they never move focus; other keys act only
        // on ACTION_DOWN, and their other events get default handling.
        final int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        } else if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.dispatchKeyEvent(event);
    }


}
