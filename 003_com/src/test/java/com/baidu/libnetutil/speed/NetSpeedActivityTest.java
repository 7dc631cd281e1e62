package com.baidu.libnetutil.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.baidu.key.Manufacturer;
import com.baidu.libnetutil.R;
import com.baidu.rootv.app.Host;
import com.baidu.rootv.app.Loopback;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The speed test screen: a download from the test server, timed. */
@RunWith(RobolectricTestRunner.class)
public class NetSpeedActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String speedTestUrl;

    /** A start as a partner app makes it, with a key that the screen accepts. */
    private static Intent partnerStart() {
        return new Intent().setData(Uri.parse("tvsafeopensdkapi://netspeed/key=" + Manufacturer.ROOTV));
    }

    private static String text(NetSpeedActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        server = Loopback.http(8 * 1024 * 1024);
        speedTestUrl = System.getProperty("libnetutil.speedtest.url");
        System.setProperty("libnetutil.speedtest.url", Loopback.url(server) + "speedtest");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.setProperty("libnetutil.speedtest.url", speedTestUrl);
        Host.endProcess();
    }

    @Test
    public void measuresADownloadFromTheTestServerAndShowsTheSpeed() {
        NetSpeedActivity screen = Robolectric.buildActivity(NetSpeedActivity.class, partnerStart()).setup().get();

        assertTrue(Host.await(15, () -> screen.findViewById(R.id.speed_result_layout).getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.speed_scan_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_net_result).getVisibility());
        assertTrue(text(screen, R.id.tv_speed_final_value), text(screen, R.id.tv_speed_final_value).matches("\\d+\\.\\d\\d"));
        assertTrue(Arrays.asList("标清", "高清", "超清", "蓝光").contains(text(screen, R.id.tv_distinct_value)));
    }

    @Test
    public void withoutANetworkItShowsTheDisconnection() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        NetSpeedActivity screen = Robolectric.buildActivity(NetSpeedActivity.class, partnerStart()).setup().get();

        assertTrue(Host.await(5, () -> screen.findViewById(R.id.speed_result_layout).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_net_disconnected).getVisibility());
        assertEquals("网络连接已断开", text(screen, R.id.tv_net_disconnected));
    }

    @Test
    public void aTestServerThatDoesNotAnswerShowsNoInternet() {
        System.setProperty("libnetutil.speedtest.url", "http://127.0.0.1:9/speedtest");
        NetSpeedActivity screen = Robolectric.buildActivity(NetSpeedActivity.class, partnerStart()).setup().get();

        assertTrue(Host.await(15, () -> screen.findViewById(R.id.speed_result_layout).getVisibility() == View.VISIBLE));
        assertEquals("当前网络无法连接到互联网", text(screen, R.id.tv_net_disconnected));
    }

    @Test
    public void itsOwnStartWithThePlaceholderKeyIsRefused() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NetSpeedActivity.startActivity(caller);
        Intent start = shadowOf(caller).getNextStartedActivity();

        NetSpeedActivity screen = Robolectric.buildActivity(NetSpeedActivity.class, start).setup().get();

        assertTrue(screen.isFinishing());
    }
}
