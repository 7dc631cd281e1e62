package com.baidu.roosdk.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The face-recognition result screen, opened for a captured picture as the recognition command
 * opens it. The recognition SDK's server is not here (its stand-in answers that none is reachable);
 * the server's answer is handed in through the SDK's callback. The face's labels are drawn from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExAppResultActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen for a captured picture of the screen's size, asking with info. */
    private ExAppResultActivity open(SpecialInfo info) throws Exception {
        File picture = new File(app.getFilesDir(), "capture.jpg");
        Bitmap screen = Bitmap.createBitmap(ScreenUtils.screenWidth, ScreenUtils.screenHeight, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            screen.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExAppResultActivity.start(app, info, picture.getPath(), 0, 0);
        return Robolectric.buildActivity(ExAppResultActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The server's answer: one man, with his baike. */
    private static JSONObject oneMan() throws Exception {
        JSONObject baike = new JSONObject().put("ne", "张三").put("birth", "1980").put("zy", "演员、歌手、主持人")
                .put("abstract", "张三，一位演员。").put("gender", "male");
        JSONObject face = new JSONObject().put("face_x", 40).put("face_y", 150).put("face_w", 80).put("face_h", 100)
                .put("baike", baike.toString());
        JSONObject data = new JSONObject().put("face_num", 1).put("face_info", new JSONArray().put(face).toString());
        return new JSONObject().put("data", data.toString());
    }

    /** Hands the screen the server's answer and returns the texts that the face view then draws. */
    private static List<String> answer(ExAppResultActivity screen, SpecialInfo info, JSONObject result) {
        String path = screen.getIntent().getStringExtra("com.baidu.capture.param.filepath");
        screen.onRecognizationResult(true, null, 0, result, info, path);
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
    public void drawsTheLabelsOfTheRecognisedFace() throws Exception {
        SpecialInfo anyone = new SpecialInfo.Builder().build();
        List<String> texts = answer(open(anyone), anyone, oneMan());
        // The name, the first two occupations, the summary.
        assertEquals(List.of("张三", "演员、歌手", "张三，一位演员。"), texts);
    }

    @Test
    public void withoutTheServerTheScreenSaysRecognitionFailed() throws Exception {
        ExAppResultActivity screen = open(new SpecialInfo.Builder().build());
        assertEquals("抱歉，识别失败，请您稍后重试",
                ((TextView) screen.findViewById(R.id.recognize_or_race_error_text)).getText().toString());
    }

    @Test
    public void aPersonAskedForWhoIsNotThereGivesTheOthers() throws Exception {
        SpecialInfo woman = new SpecialInfo.Builder().setGender(1).build();
        List<String> texts = answer(open(woman), woman, oneMan());
        assertEquals("抱歉，画面中对应人物识别失败，已为您展示其他信息", ShadowToast.getTextOfLatestToast());
        assertTrue(texts.toString(), texts.contains("张三"));
    }
}
