package com.baidu.ned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import c.b.libccb.CallbackMgr;
import c.b.libccb.DefaultResultService;
import c.b.libccb.inner.CooperativeCommunicationBridge;

import com.baidu.common.file.SPUtil;
import com.baidu.libarpfirewall.MethodUtil;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.checkbehavior.ScanTask;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.rootv.app.Host;
import com.baidu.rootv.app.Loopback;
import com.baidu.tvsafe.dnsprotection.DnsProtectionSwitchService;
import com.baidu.wrapper.NetEnvDetectCore;
import com.baidu.wrapper.DnsProtectionIntentService;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The Wi-Fi and DNS safety check as the home screen runs it: the home screen starts
 * NetEnvDetectService, whose result reaches the Wi-Fi and DNS items through NetEnvIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class NetEnvDetectServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer probe;
    private String probeUrl;
    private ActivityController<EvaluateActivity> home;

    /** Connects the device to the Wi-Fi network "home" whose access point shows these capabilities. */
    public static void wifi(Application app, String capabilities) {
        WifiManager wm = app.getSystemService(WifiManager.class);
        shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid("home".getBytes())
                .setBssid("02:00:00:00:00:01").setNetworkId(1).build());
        ScanResult scan = new ScanResult();
        scan.SSID = "home";
        scan.BSSID = "02:00:00:00:00:01";
        scan.capabilities = capabilities;
        shadowOf(wm).setScanResults(Collections.singletonList(scan));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(net);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
    }

    /**
     * Opens the home screen on a first run and agrees to the privacy consent; close it with
     * closeHome.
     */
    public static ActivityController<EvaluateActivity> openHome(Application app) {
        Host.bindAppServices(app);
        ActivityController<EvaluateActivity> home = Robolectric.buildActivity(EvaluateActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Closes the home screen, which stops its scan. */
    public static void closeHome(ActivityController<EvaluateActivity> home) {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /**
     * Runs the started detection service and the result service that it starts, as Android
     * would, until done holds.
     */
    public static void detect(Application app, BooleanSupplier done) {
        assertTrue(Host.runServices(app, 20, done, NetEnvDetectService.class, NetEnvIntentService.class));
    }

    /** The home screen's item of this entry. */
    public static ScanTask item(Class<?> entry) {
        return TaskContainer.instance.getScanner(entry.getName());
    }

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        probe = Loopback.http(16);
        probeUrl = System.getProperty("roo.probe.url");
        System.setProperty("roo.probe.url", Loopback.url(probe));
    }

    @After
    public void tearDown() {
        closeHome(home);
        probe.stop(0);
        System.setProperty("roo.probe.url", probeUrl);
        Host.endProcess();
    }

    @Test
    public void openWifiShowsARiskOnTheWifiItem() {
        wifi(app, "[ESS]");
        home = openHome(app);
        detect(app, () -> item(WifiCheckEntry.class).isRisk());

        assertTrue(item(WifiCheckEntry.class).getRiskStr(), item(WifiCheckEntry.class).getRiskStr().contains("WIFI没有设置密码"));
        assertTrue(SPUtil.get(app, "wifiscanresult", "").contains("\"isWifiEncryption\":false"));
    }

    @Test
    public void dnsAnswerOtherThanTheReferenceShowsAHijackAndWpa2WifiIsSafe() throws Exception {
        DatagramSocket reference = Loopback.dns(new byte[]{10, 0, 0, 99});
        System.setProperty("tvh.dns.resolver", Loopback.address(reference));
        System.setProperty("tvh.dns.domains", "localhost");
        try {
            SPUtil.put(app, "auto_fix_dns", false);
            wifi(app, "[WPA2-PSK-CCMP][ESS]");
            home = openHome(app);
            // The Wi-Fi item has its result once it has a title.
            detect(app, () -> item(DnsCheckEntry.class).isRisk() && item(WifiCheckEntry.class).getRiskTitle() != null);

            assertEquals("网络DNS被劫持", item(DnsCheckEntry.class).getRiskStr());
            assertFalse(item(WifiCheckEntry.class).isRisk());
        } finally {
            reference.close();
            System.clearProperty("tvh.dns.resolver");
            System.clearProperty("tvh.dns.domains");
        }
    }

    @Test
    public void anSdkCallersDnsDetectionGetsTheHijackOnTheBridge() throws Exception {
        DatagramSocket reference = Loopback.dns(new byte[]{10, 0, 0, 99});
        System.setProperty("tvh.dns.resolver", Loopback.address(reference));
        System.setProperty("tvh.dns.domains", "localhost");
        Host.bridgeKeys(true);
        try {
            Host.consented(app);
            // The SDK caller's result service, and its request.
            CallbackMgr.addCallback(app, app.getPackageName(), DefaultResultService.class.getName());
            Intent request = new Intent(app, NetEnvDetectService.class).putExtra(
                    CooperativeCommunicationBridge.ROO_SDK_PARAM, CallbackMgr.encrypt("{\"op\":\"dnsdetect\"}"));
            Robolectric.buildService(NetEnvDetectService.class, request).create().startCommand(0, 1);

            // The DNS protection's own check runs in the app's services too.
            JSONArray answer = Host.callerGets(app, 13, DnsProtectionSwitchService.class, DnsProtectionIntentService.class);
            assertNotNull("the caller gets an answer", answer);
            assertTrue("hijacked", answer.getBoolean(0));
        } finally {
            reference.close();
            System.clearProperty("tvh.dns.resolver");
            System.clearProperty("tvh.dns.domains");
            Host.bridgeKeys(false);
        }
    }

    @Test
    public void anArpAttackAtTheDetectionsEndStartsTheFirewallWithAToast() throws Exception {
        // The ROM's ARP firewall, which MethodUtil looks for once per process, and the app running
        // as the system uid.
        Field method = MethodUtil.class.getDeclaredField("currentMethod");
        method.setAccessible(true);
        Object found = method.get(null);
        method.set(null, MethodUtil.Method.ARPFIREWALL);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.uid = 1000;
        try {
            Host.consented(app);
            wifi(app, "[WPA2-PSK-CCMP][ESS]");
            NetEnvDetectService service = Robolectric.buildService(NetEnvDetectService.class).create().get();
            NetEnvDetectCore.WifiSafeResult result = new NetEnvDetectCore.WifiSafeResult();
            result.isWifiArpSafe = false;
            // The detection ends on its own thread.
            Thread end = new Thread(() -> new ServiceNetEnvCallback(service).onEnd(result));
            end.start();
            end.join();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("检测到ARP攻击，百度电视助手已开启ARP防火墙", ShadowToast.getTextOfLatestToast());
            assertEquals("home", PreferenceManager.getDefaultSharedPreferences(app).getString("lastArpfirewallToastWifiName", ""));
        } finally {
            method.set(null, found);
        }
    }
}
