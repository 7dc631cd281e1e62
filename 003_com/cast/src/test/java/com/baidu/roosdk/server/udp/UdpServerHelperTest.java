package com.baidu.roosdk.server.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.KeyEvent;

import com.baidu.roosdk.DeviceInfo;
import com.baidu.roosdk.RooCallback;
import com.baidu.roosdk.RooServer;
import com.baidu.roosdk.SdkCoreFactory;
import com.baidu.rootv.CastTestApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the phone reaches once DlnaService runs: the video command port (UDP 51541) answers its
 * discovery ping and ignores commands it does not know, the HTTP API (51536) answers, and the
 * phone's input (SdkCore) reaches the app's RooCallback over the IPC binding.
 */
@RunWith(RobolectricTestRunner.class)
public class UdpServerHelperTest {

    private DatagramSocket phone;

    @Before
    public void start() throws IOException {
        phone = CastTestApp.phone(51541);
    }

    @After
    public void stop() {
        phone.close();
    }

    private static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:51536" + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            return connection.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void answersThePhoneAndPassesItsKeysOn() throws Exception {
        assertEquals("{\"id\":0,\"msg\":null}", CastTestApp.ask(phone, 51541, "{\"id\":0}", 2000));
        assertNull(CastTestApp.ask(phone, 51541, "{\"id\":42,\"msg\":\"x\"}", 500));
        assertEquals("{\"id\":0,\"msg\":null}", CastTestApp.ask(phone, 51541, "{\"id\":0}", 2000));

        assertEquals("200 suc", get("/rooapi/isAlive"));
        assertEquals("200 {\"sv\":\"" + Build.VERSION.RELEASE + "\",\"guid\":\"" + DeviceInfo.getUuid()
                + "\",\"v\":\"1.0.0\",\"m\":\"" + Build.BRAND + " " + Build.MODEL + "\"}", get("/rooapi/getRooTvInfo"));

        List<Integer> keys = new CopyOnWriteArrayList<>();
        RooCallback app = new RooCallback() {
            @Override
            public void onKeyCode(int keyCode) {
                keys.add(keyCode);
            }

            @Override
            public void onVoiceResult(String message) {
            }

            @Override
            public void onAudioState(String audioState) {
            }

            @Override
            public void onMessage(String message) {
            }
        };
        RooServer.instance.addCallback(app);
        SdkCoreFactory.getInstance().onKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(CastTestApp.await(5, () -> !keys.isEmpty()));
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_CENTER), keys);
    }

    @Test
    public void aDatagramThatIsNoCommandOrOutOfRangeIsDropped() throws Exception {
        assertNull(CastTestApp.ask(phone, 51541, "ping", 500));
        assertNull(CastTestApp.ask(phone, 51541, "{\"msg\":\"no id\"}", 500));
        assertNull(CastTestApp.ask(phone, 51541, "{\"id\":4,\"msg\":\"{\\\"intent\\\":-1}\"}", 500));
        assertEquals("{\"id\":0,\"msg\":null}", CastTestApp.ask(phone, 51541, "{\"id\":0}", 2000));
    }
}
