/*
 * Shows the result of a face recognition (type 0) or looks comparison (type 1) request for a
 * captured image. start packs the SpecialInfo, type, capture type and file path into an intent.
 * handleIntent runs from onCreate and onNewIntent: it posts ShowProgressViewEvents through
 * EventBus and starts the RecImageManager request with this activity as its callback. The
 * subscriber runs on the main thread and calls updateProgressView, which switches between the
 * in-progress view, the error view and the hidden container. On success each result callback loads
 * the image file with Picasso into a Target that parses the JSON, installs a drawer on
 * faceImageView, reports timing and re-attaches the view to CaptureManager.
 */
package com.baidu.roosdk.ai;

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
import com.baidu.recimage.RaceCompetingTask;
import com.baidu.recimage.RecImageManager;
import com.baidu.recimage.RecognizeTask;
import com.baidu.recimage.SpecialInfo;
import com.baidu.report.ReportHelp;
import com.baidu.roosdk.R;
import com.baidu.roosdk.server.udp.command.CaptureCommand;
import com.baidu.roosdk.server.udp.command.CharacterRecognitionCommand;
import com.baidu.roosdk.utils.ToastUtil;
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

    /**
     * Attached to CaptureManager under "faceimageview" in onResume and again after each successful
     * image load; detached in onPause and onDestroy.
     */
    FaceImageView faceImageView;
    /**
     * Stored in fields because Picasso keeps Target instances only weakly, so a local target could
     * be collected before the image arrives; both are cleared in onDestroy.
     */
    Target recognizeTarget;
    Target baikeTarget;
    private View recognizeContainer;
    private View recognizeErrorView;
    private TextView recognizeErrorText;
    private View recognizingView;
    private ImageView recognizingImage;
    private TextView recognizingText;
    /**
     * Contains only the error view and the in-progress view; recognizeContainer's visibility is
     * handled separately in updateProgressView.
     */
    private List<View> progressViews;

    /**
     * type picks the request in startRequest (1 = looks comparison, 0 = recognition). NEW_TASK
     * lets callers pass a context that is not an Activity.
     */
    public static void start(Context context, SpecialInfo specialInfo, String filePath, int captureType, int type) {
        Intent intent = new Intent(context, ExAppResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("com.baidu.capture.param.specialinfo", specialInfo);
        intent.putExtra("com.baidu.capture.param.type", type);
        intent.putExtra("com.baidu.capture.param.captureType", captureType);
        intent.putExtra("com.baidu.capture.param.filepath", filePath);
        context.startActivity(intent);
    }

    /**
     * setIntent replaces the stored intent so handleIntent reads the new extras instead of the
     * ones this instance was created with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    /**
     * id picks the overlay and type picks its text. Example: (recognize_or_race_error, 3) makes
     * the container visible, sets the generic failure text, clears the spinner animation and shows
     * only the error view. Passing the container id makes the container invisible and, because
     * neither progress view has that id, hides both.
     */
    private void updateProgressView(int id, int type) {
        if (id == R.id.recognize_or_race_container) {
            recognizeContainer.setVisibility(View.INVISIBLE);
        } else {
            recognizeContainer.setVisibility(View.VISIBLE);
        }
        if (id == R.id.recognize_or_race_error) {
            // Types 1 and 2 report that no person is in the frame; 0, 3 and 4 are failure texts
            // for recognition or the looks comparison. Other values leave the previous text
            // unchanged.
            switch (type) {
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

        if (id == R.id.recognize_or_race_ing) {

            // The rotating animation is loaded and started each time the in-progress view is
            // chosen; every other id clears it.
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate_infinite);

            recognizingImage.setAnimation(operatingAnim);
            operatingAnim.startNow();

            // 0 is the recognition wording and 1 is the looks comparison wording.
            switch (type) {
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

        // Exactly the view whose id matches is made visible; all others become invisible.
        for (View view : progressViews) {
            if (view.getId() == id) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the container by posting an event, not by changing the view directly, so the change
     * runs through the main-thread subscriber; returns true only if the container was visible.
     */
    private boolean hideRecognizeContainer() {
        boolean result = false;
        if (recognizeContainer.getVisibility() == View.VISIBLE) {
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_container, 0));
            result = true;
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowProgressViewEvent(RecImageManager.ShowProgressViewEvent event) {
        // viewId 0 is how handleIntent asks for the in-progress view; event.type then picks its
        // text.
        if (event.viewId == 0) {
            updateProgressView(R.id.recognize_or_race_ing, event.type);
        } else {
            updateProgressView(event.viewId, event.type);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_result);
        bindViews();

        initProgressViews();

        // Registration must come before handleIntent, because handleIntent posts events at once
        // and an unregistered subscriber would miss them.
        EventBus.getDefault().register(this);
        handleIntent();
    }

    private void handleIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            LogUtil.error("ExAppResultActivity", "intent is null");
        } else {
            // A missing type extra defaults to 0, recognition. Types other than 0 and 1 post no
            // event and start no request.
            final SpecialInfo info = (SpecialInfo) intent.getSerializableExtra("com.baidu.capture.param.specialinfo");
            final int type = intent.getIntExtra("com.baidu.capture.param.type", 0);
            if (type == 0) {
                EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(0, 0));
            } else if (type == 1) {
                EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(0, 1));
            }

            final String filePath = intent.getStringExtra("com.baidu.capture.param.filepath");
            // Without a file path no request is sent; the error view shows text 3 for recognition
            // or 4 for the looks comparison.
            if (TextUtils.isEmpty(filePath)) {
                if (type == 0) {
                    EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 3));
                } else if (type == 1) {
                    EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 4));
                }
            } else {
                // A missing capture type defaults to 2.
                startRequest(type, info, filePath, intent.getIntExtra("com.baidu.capture.param.captureType", 2));
            }
        }
    }

    private void bindViews() {
        faceImageView = (FaceImageView) findViewById(R.id.face);
        recognizeContainer = findViewById(R.id.recognize_or_race_container);
        recognizeErrorView = findViewById(R.id.recognize_or_race_error);
        recognizeErrorText = (TextView) findViewById(R.id.recognize_or_race_error_text);
        recognizingView = findViewById(R.id.recognize_or_race_ing);
        recognizingImage = (ImageView) findViewById(R.id.recognize_or_race_ing_image);
        recognizingText = (TextView) findViewById(R.id.recognize_or_race_ing_text);
    }

    private void initProgressViews() {
        progressViews = new LinkedList<>();
        progressViews.add(recognizeErrorView);
        progressViews.add(recognizingView);
    }


    /**
     * The callback is registered before the request starts, so a quick result still reaches this
     * activity.
     */
    private void startRequest(int type, final SpecialInfo info, final String filePath, final int captureType) {
        if (type == 1) {
            RecImageManager.instance.setOnRaceCompetingCallback(this);
            RecImageManager.instance.raceCompeting(info, filePath, captureType);
        } else if (type == 0) {
            RecImageManager.instance.setOnRecognizationCallback(this);
            RecImageManager.instance.recognize(info, filePath, captureType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (faceImageView != null) {
            // Re-attaches on every resume because onPause detaches the view.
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
        // Clearing both callbacks keeps RecImageManager from delivering results to a destroyed
        // activity.
        CaptureManager.instance.detachView();
        EventBus.getDefault().unregister(this);
        RecImageManager.instance.setOnRaceCompetingCallback(null);
        RecImageManager.instance.setOnRecognizationCallback(null);
        recognizeTarget = null;
        baikeTarget = null;
    }

    @Override
    public void onRaceCompetingResult(boolean success, String errorMsg, int captureType, final JSONObject result, final SpecialInfo info, final String filePath) {
        if (!success) {
            ReportHelp.INSTANCE.reportLooksShowFailed(errorMsg, ReportHelp.int2CaptureType(captureType));
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 4));
            CaptureCommand.sendResult(false, errorMsg);
            return;
        }
        // The reply is checked as raw text: a JSON body containing "result_num":0 counts as no
        // faces, so it is reported with count 0 and error text 2 (nobody in the frame).
        if (result.toString().contains("\"result_num\":0")) {
            CaptureCommand.sendResult(false, "result_num : 0");
            // The request duration is measured from RaceCompetingTask.startTime to now; the
            // capture time comes from CaptureResultService.
            ReportHelp.INSTANCE.reportLooksRequestSuccess("", 0, CaptureResultService.captureCostTime, System.currentTimeMillis() - RaceCompetingTask.startTime, ReportHelp.int2CaptureType(CaptureResultService.captureType));
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 2));
            return;
        }

        CaptureCommand.sendResult(true, null);
        // Runs once Picasso has decoded the file: shows the bitmap, parses faces and draws them
        // sized to the bitmap.
        recognizeTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    faceImageView.setImageBitmap(bitmap);
                    FaceAttributeResult response = new FaceAttributeResult();
                    response.parse(result);
                    FaceAttributeResult.FaceAttribute[] results = response.getFaces();
                    faceImageView.setDrawer(new RaceCompetingDrawer(results, info, bitmap.getWidth(), bitmap.getHeight()));

                    if (results.length == 0) {
                        ReportHelp.INSTANCE.reportLooksRequestSuccess("", 0, CaptureResultService.captureCostTime, System.currentTimeMillis() - RaceCompetingTask.startTime, ReportHelp.int2CaptureType(CaptureResultService.captureType));
                    } else {
                        // Builds one entry per face as beauty+age joined by "、"; faces with beauty
                        // 80, age 25 and beauty 70, age 30 give "80+25、70+30".
                        String logContent = "";
                        int index = 0;
                        for (FaceAttributeResult.FaceAttribute item : results) {
                            int i = index++;
                            if (i != 0) {
                                logContent += "、";
                            }
                            logContent += item.beauty + "+" + item.age;
                        }
                        ReportHelp.INSTANCE.reportLooksRequestSuccess(logContent, results.length, CaptureResultService.captureCostTime, System.currentTimeMillis() - RaceCompetingTask.startTime, ReportHelp.int2CaptureType(CaptureResultService.captureType));
                    }
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.text_click_capture_btn_save_image), Toast.LENGTH_LONG).show();
                    // After the container is hidden, the image view is re-attached and shown.
                    ExAppResultActivity.this.hideRecognizeContainer();
                    CaptureManager.instance.attachView("faceimageview", faceImageView);
                    faceImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 4));
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }
        };

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Picasso.with(ExAppResultActivity.this).load(new File(filePath)).config(Bitmap.Config.RGB_565).into(recognizeTarget);
            }
        };
        // Picasso's into must run on the main thread and the result callback may arrive on another
        // thread, so the load is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(task);

    }

    @Override
    public void onRecognizationResult(boolean success, String errorMsg, int captureType, final JSONObject result, final SpecialInfo info, final String filePath) {
        if (!success) {
            // A null error message is reported as an empty string.
            ReportHelp.INSTANCE.reportRecFail(errorMsg == null?"":errorMsg, ReportHelp.int2CaptureType(captureType));
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 3));
            CharacterRecognitionCommand.sendStatus(false, errorMsg);
            return;
        } else if (result.toString().contains("未找到请求的相关信息")) {
            ReportHelp.INSTANCE.reportRecFail("未找到请求的相关信息", ReportHelp.int2CaptureType(captureType));
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 1));
            CharacterRecognitionCommand.sendStatus(false, "未找到请求的相关信息");
            return;
        } else if (!result.toString().contains("baike")) {
            CharacterRecognitionCommand.sendStatus(false, "no baike");
            ReportHelp.INSTANCE.reportRecRequestSuccess(0, "0", 0, CaptureResultService.captureCostTime, System.currentTimeMillis() - RecognizeTask.startTime, ReportHelp.int2CaptureType(CaptureResultService.captureType));
            EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 0));
            return;
        }

        CharacterRecognitionCommand.sendStatus(true, null);
        baikeTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    faceImageView.setImageBitmap(bitmap);
                    FaceRecognizeResult response = new FaceRecognizeResult();
                    response.parse(result);
                    FaceRecognizeResult.FaceInfo[] results = response.getFaces();
                    FaceRecognizeDrawer drawer = null;
                    boolean showTip = false;
                    // If the drawer rejects the SpecialInfo, a toast is shown and the drawer is
                    // rebuilt without it; if that also throws, drawer stays null and setDrawer
                    // receives null.
                    try {
                        drawer = new FaceRecognizeDrawer(results, info, bitmap.getWidth(), bitmap.getHeight());
                    } catch (FaceRecognizeDrawer.SpecialInfoException e) {
                        showTip = true;
                        ToastUtil.show("抱歉，画面中对应人物识别失败，已为您展示其他信息", Toast.LENGTH_SHORT);
                        e.printStackTrace();
                        try {
                            drawer = new FaceRecognizeDrawer(results, null, bitmap.getWidth(), bitmap.getHeight());
                        } catch (FaceRecognizeDrawer.SpecialInfoException e1) {
                            e1.printStackTrace();
                        }
                    }
                    faceImageView.setDrawer(drawer);

                    // Only faces with a name are listed. Names "A", "", "B" give index 2 and
                    // logContent "A+B", so the second report argument is "A+B+1", where 1 is the
                    // count of unnamed faces.
                    String logContent = "";
                    int index = 0;
                    for (FaceRecognizeResult.FaceInfo item : results) {
                        if (!TextUtils.isEmpty(item.name)) {
                            int i = index++;
                            if (i != 0) {
                                logContent += "+";
                            }
                            logContent += item.name;
                        }
                    }
                    ReportHelp.INSTANCE.reportRecRequestSuccess(results.length, logContent + "+" + (results.length - index), results.length, CaptureResultService.captureCostTime, System.currentTimeMillis() - RecognizeTask.startTime, ReportHelp.int2CaptureType(CaptureResultService.captureType));
                    // The save hint is skipped when the fallback toast was already shown, so the
                    // two toasts do not stack.
                    if (!showTip) {
                        ToastUtil.show(getApplicationContext().getString(R.string.text_click_capture_btn_save_image), Toast.LENGTH_LONG);
                    }
                    ExAppResultActivity.this.hideRecognizeContainer();
                    CaptureManager.instance.attachView("faceimageview", faceImageView);
                    faceImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                EventBus.getDefault().post(new RecImageManager.ShowProgressViewEvent(R.id.recognize_or_race_error, 3));
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }
        };

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Picasso.with(ExAppResultActivity.this).load(new File(filePath)).config(Bitmap.Config.RGB_565).into(baikeTarget);
            }
        };
        // Posted to the main looper for the same reason as the looks comparison load above.
        new Handler(Looper.getMainLooper()).post(task);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        // up/down keys are swallowed; confirm, escape and back keys close the page
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        }
        // Only the key-down event closes the page; the matching key-up and all other keys go to
        // the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        } else {
            return super.dispatchKeyEvent(event);
        }

        return true;
    }

}
