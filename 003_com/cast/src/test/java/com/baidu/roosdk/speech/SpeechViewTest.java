package com.baidu.roosdk.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.roosdk.R;
import com.baidu.rootv.CastTestApp;

import java.io.IOException;
import java.net.DatagramSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone's voice commands (UDP 51542, command 4) show the speech overlay over whatever the TV
 * shows, with the text they carry, and hide it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechViewTest {

    private DatagramSocket phone;

    @Before
    public void start() throws IOException {
        phone = CastTestApp.phone(51542);
    }

    @After
    public void stop() {
        phone.close();
    }

    private void say(JSONObject speech) throws Exception {
        CastTestApp.ask(phone, 51542, new JSONObject().put("id", 4).put("msg", speech.toString()).toString(), 100);
    }

    /** The overlay in the window, or null. */
    private static View overlay() {
        return CastTestApp.window(R.id.inform_title);
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOverlayWithItsTextAndHidesIt() throws Exception {
        say(new JSONObject().put("intent", 0).put("title", "我在听").put("content", "请说出您想看的"));
        assertTrue(CastTestApp.await(5, () -> overlay() != null));
        assertEquals("我在听", text(overlay(), R.id.inform_title));
        assertEquals("请说出您想看的", text(overlay(), R.id.inform_content));

        say(new JSONObject().put("intent", 2));
        assertTrue(CastTestApp.await(5, () -> overlay() == null));
    }

    @Test
    public void aRecognisedTextHidesItselfAfterFourSeconds() throws Exception {
        say(new JSONObject().put("intent", 1).put("title", "周星驰的电影").put("content", "正在搜索"));
        assertTrue(CastTestApp.await(5, () -> overlay() != null));
        assertEquals("周星驰的电影", text(overlay(), R.id.inform_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(overlay());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, overlay());
    }
}
