package com.baidu.roosdk.server.udp.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import com.baidu.capture.animation.PreviewPictureActivity;
import com.baidu.roosdk.R;
import com.baidu.rootv.CastTestApp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone asks for a screenshot (UDP 51541, command 6): the picture on the TV's screen is written
 * as a JPEG, the preview shows it, the phone is told its path and fetches it over the HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureCommandTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DatagramSocket phone;

    @Before
    public void start() throws IOException {
        phone = CastTestApp.phone(51541);
    }

    @After
    public void stop() {
        phone.close();
    }

    /** Asks for a screenshot and returns the answer, running CaptureResultService as Android would. */
    private JSONObject capture() throws Exception {
        String[] answer = new String[1];
        answer[0] = CastTestApp.ask(phone, 51541, "{\"id\":6}", 100);
        assertTrue(CastTestApp.await(10, () -> {
            CastTestApp.runCaptureResult();
            try {
                if (answer[0] == null) {
                    answer[0] = CastTestApp.receive(phone, 1);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return answer[0] != null;
        }));
        JSONObject json = new JSONObject(answer[0]);
        assertEquals(6, json.getInt("id"));
        return json.getJSONObject("msg");
    }

    @Test
    public void capturesTheCastPictureAndSendsItBack() throws Exception {
        ImageView screen = CastTestApp.castPicture(Color.RED).get().findViewById(R.id.ijk_img);

        JSONObject result = capture();
        assertTrue(result.getBoolean("isSuc"));
        String path = result.getString("path");
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(screen.getWidth(), picture.getWidth());
        assertEquals(screen.getHeight(), picture.getHeight());
        int centre = picture.getRGB(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), (centre >> 16 & 0xff) > 200 && (centre >> 8 & 0xff) < 50 && (centre & 0xff) < 50);
        try (InputStream in = new URL("http://127.0.0.1:51536" + path).openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, PreviewPictureActivity.class), preview.getComponent());
        assertEquals(path, preview.getStringExtra("com.baidu.capture.extra.CAPTURE_PATH"));
    }

    @Test
    public void withNothingToCaptureThePhoneIsTold() throws Exception {
        JSONObject result = capture();
        assertEquals(false, result.getBoolean("isSuc"));
        assertEquals("智能模式才可体验该功能，详情见手机帮助文档", result.getString("errMsg"));
    }
}
