package com.baidu.libnetutil.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.baidu.key.Manufacturer;
import com.baidu.libnetutil.R;
import com.baidu.ned.NetEnvDetectService;
import com.baidu.ned.NetEnvIntentService;
import com.baidu.rootv.app.Host;
import com.baidu.rootv.app.Loopback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network diagnosis screen: its checks one after the other, then the result. */
@RunWith(RobolectricTestRunner.class)
public class NetDiagnosisActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer probe;
    private String probeUrl;

    private static String text(NetDiagnosisActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(NetDiagnosisActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the screen as a partner app does, with a key that it accepts. */
    private static NetDiagnosisActivity open() {
        Intent start = new Intent().setData(Uri.parse("tvsafeopensdkapi://netdiagnosis/key=" + Manufacturer.ROOTV));
        return Robolectric.buildActivity(NetDiagnosisActivity.class, start).setup().get();
    }

    private void network(boolean connected) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
    }

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.consented(app);
        probe = Loopback.http(16);
        probeUrl = System.getProperty("roo.probe.url");
        System.setProperty("roo.probe.url", Loopback.url(probe));
    }

    @After
    public void tearDown() {
        probe.stop(0);
        System.setProperty("roo.probe.url", probeUrl);
        Host.endProcess();
    }

    @Test
    public void runsItsChecksInTurnAndShowsTheResult() {
        network(true);
        NetDiagnosisActivity screen = open();

        // The Wi-Fi check asks the detection service, which runs in its own process on a device.
        assertTrue(Host.runServices(app, 30, () -> shown(screen, R.id.btn_optimize_advice) || shown(screen, R.id.ll_all_right),
                NetEnvDetectService.class, NetEnvIntentService.class));

        assertEquals("电视已连接到路由器", text(screen, R.id.tv_check_conn_router));
        assertEquals("当前网络未检测到风险", text(screen, R.id.tv_check_wifi_safety));
        assertEquals("路由器能正常访问因特网", text(screen, R.id.tv_check_conn_internet));
        assertEquals("DNS配置正常", text(screen, R.id.tv_check_dns));
        assertEquals("能正常访问网络资源", text(screen, R.id.tv_check_res));
        // The ping check runs this machine's ping; without one it counts as unstable.
        if ("网络稳定".equals(text(screen, R.id.tv_check_router_ping))) {
            assertTrue(shown(screen, R.id.ll_all_right));
        } else {
            assertEquals("网络不稳定", text(screen, R.id.tv_check_router_ping));
            screen.findViewById(R.id.btn_optimize_advice).performClick();
            assertTrue(shown(screen, R.id.ll_advices_layout));
            assertEquals("• 建议挪近路由器或重启路由器\n", text(screen, R.id.tv_advices));
        }
    }

    @Test
    public void withoutANetworkItStopsAtTheRouterAndAdvisesToConnect() {
        network(false);
        NetDiagnosisActivity screen = open();

        assertTrue(Host.await(10, () -> shown(screen, R.id.btn_optimize_advice)));

        assertEquals("电视未连接到路由器", text(screen, R.id.tv_check_conn_router));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_check_conn_internet).getVisibility());
        screen.findViewById(R.id.btn_optimize_advice).performClick();
        assertTrue(text(screen, R.id.tv_advices), text(screen, R.id.tv_advices).startsWith("• 请连接WIFI或有线网络\n"));
        screen.onBackPressed();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_advices_layout).getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
