package com.baidu.roosdk.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.baidu.common.ScreenUtils;
import com.baidu.recimage.SpecialInfo;
import com.baidu.roosdk.R;
import com.baidu.rootv.CastTestApp;
import com.baidu.stubserver.RecImageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The face-recognition and looks-contest result screen, opened for a captured picture as the
 * phone's commands (UDP 51541: 8 recognition, 9 looks contest) open it. The recognition SDK posts
 * the picture to the recognition server (RecImageServer on loopback), whose answer the screen
 * draws on the face view.
 */
@RunWith(RobolectricTestRunner.class)
public class ExAppResultActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RecImageServer server;

    @Before
    public void startServer() throws IOException {
        server = RecImageServer.start();
        System.setProperty(RecImageServer.PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(RecImageServer.PROPERTY);
        server.stop();
    }

    private static String md5(String path) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(path).toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String picture(Intent screen) {
        return screen.getStringExtra("com.baidu.capture.param.filepath");
    }

    /** A captured picture of the screen's size. */
    private String capture() throws Exception {
        File picture = new File(app.getFilesDir(), "capture.jpg");
        Bitmap screen = Bitmap.createBitmap(ScreenUtils.screenWidth, ScreenUtils.screenHeight, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            screen.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture.getPath();
    }

    /** Opens the recognition screen for the captured picture, asking with info. */
    private ExAppResultActivity open(SpecialInfo info) throws Exception {
        ExAppResultActivity.start(app, info, capture(), 0, 0);
        return Robolectric.buildActivity(ExAppResultActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * With the player showing a cast picture behind another screen, the phone sends the command;
     * returns the result screen's start, running CaptureResultService as Android would.
     */
    private Intent phoneAsks(int id, String msg) throws Exception {
        try (DatagramSocket phone = CastTestApp.phone(51541)) {
            CastTestApp.castPicture(Color.BLUE).pause();
            CastTestApp.ask(phone, 51541, new JSONObject().put("id", id).put("msg", msg).toString(), 100);
        }
        Intent[] screen = new Intent[1];
        assertTrue(CastTestApp.await(10, () -> {
            CastTestApp.runCaptureResult();
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity != null && new ComponentName(app, ExAppResultActivity.class).equals(activity.getComponent())) {
                screen[0] = activity;
            }
            return screen[0] != null;
        }));
        return screen[0];
    }

    /** The texts that the face view draws once the server's answer is shown. */
    private static List<String> drawn(ExAppResultActivity screen) {
        View face = screen.findViewById(R.id.face);
        assertTrue(CastTestApp.await(10, () -> face.getVisibility() == View.VISIBLE));
        List<String> texts = new ArrayList<>();
        face.draw(new Canvas(Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
                super.drawText(text, start, end, x, y, paint);
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                    float x, float y, boolean isRtl, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
                super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
            }
        });
        return texts;
    }

    @Test
    public void thePhonesLooksContestShowsTheScoresOfThePlayersPicture() throws Exception {
        Intent start = phoneAsks(9, "");
        assertEquals(1, start.getIntExtra("com.baidu.capture.param.type", -1));
        server.addContestant(md5(picture(start)), 10, 8, 20, 20, 29.7, "female", 64, 0, 1, 0);
        List<String> texts = drawn(Robolectric.buildActivity(ExAppResultActivity.class, start).setup().get());
        // Beauty 64 is shown as its square root times ten; the age is cut to whole years.
        assertTrue(texts.toString(), texts.contains("80") && texts.contains("目测29岁"));
    }

    @Test
    public void thePhonesRecognitionShowsTheNames() throws Exception {
        Intent start = phoneAsks(8, "这是谁");
        server.addPerson(md5(picture(start)), 10, 8, 20, 20, "张三", "1980", "演员、歌手、主持人", "张三，一位演员。", "male");
        List<String> texts = drawn(Robolectric.buildActivity(ExAppResultActivity.class, start).setup().get());
        // The name, the first two occupations, the summary.
        assertEquals(List.of("张三", "演员、歌手", "张三，一位演员。"), texts);
    }

    @Test
    public void aPictureWithNobodyKnownSaysSoAndWithoutTheServerRecognitionFails() throws Exception {
        ExAppResultActivity screen = open(new SpecialInfo.Builder().build());
        TextView error = screen.findViewById(R.id.recognize_or_race_error_text);
        assertTrue(CastTestApp.await(10, () -> "抱歉，画面中空无一人，您可以在其他画面中再次尝试人物识别功能".equals(error.getText().toString())));

        System.clearProperty(RecImageServer.PROPERTY);
        TextView failed = open(new SpecialInfo.Builder().build()).findViewById(R.id.recognize_or_race_error_text);
        assertTrue(CastTestApp.await(10, () -> "抱歉，识别失败，请您稍后重试".equals(failed.getText().toString())));
    }

    @Test
    public void aPersonAskedForWhoIsNotThereGivesTheOthers() throws Exception {
        SpecialInfo woman = new SpecialInfo.Builder().setGender(1).build();
        server.addPerson(md5(capture()), 40, 150, 80, 100, "张三", "1980", "演员", "张三，一位演员。", "male");
        List<String> texts = drawn(open(woman));
        assertEquals("抱歉，画面中对应人物识别失败，已为您展示其他信息", ShadowToast.getTextOfLatestToast());
        assertTrue(texts.toString(), texts.contains("张三"));
    }
}
