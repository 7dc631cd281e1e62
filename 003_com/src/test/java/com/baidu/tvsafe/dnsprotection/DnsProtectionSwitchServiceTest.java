package com.baidu.tvsafe.dnsprotection;

import static com.baidu.ned.NetEnvDetectServiceTest.closeHome;
import static com.baidu.ned.NetEnvDetectServiceTest.item;
import static com.baidu.ned.NetEnvDetectServiceTest.openHome;
import static com.baidu.ned.NetEnvDetectServiceTest.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import c.b.libccb.CallbackMgr;
import c.b.libccb.DefaultResultService;
import c.b.libccb.inner.CooperativeCommunicationBridge;

import com.baidu.fixdns.DnsFixCallBackToMain;
import com.baidu.fixdns.DnsFixCallMainToRemote;
import com.baidu.fixdns.DnsProtectCallback;
import com.baidu.libarpfirewall.SystemUtil;
import com.baidu.ned.DnsCheckEntry;
import com.baidu.ned.NetEnvDetectService;
import com.baidu.ned.NetEnvIntentService;
import com.baidu.ned.WifiCheckEntry;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.rootv.app.Host;
import com.baidu.rootv.app.Loopback;
import com.baidu.wrapper.DnsProtectionIntentService;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * DNS protection: the detection finds a hijacked DNS and turns protection on through the switch
 * service, whose backend here is SafeHttp's HttpDNS (the setting that SafeHttp reads through the
 * bridge); the settings screen's switch turns it off. On a ROM with the XDNS proxy, the switch
 * drives the proxy instead.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsProtectionSwitchServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DatagramSocket reference;
    private ActivityController<EvaluateActivity> home;
    private HttpServer probe;
    private String probeUrl;
    private final FixStates fixStates = new FixStates();

    /**
     * Keeps the DNS fix states that reach the main process (DnsFixCallBackToMain), in order: each
     * service works on its own thread, so only the states tell which answers have come.
     */
    public static class FixStates {
        final List<Integer> types = new CopyOnWriteArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onFixDnsChange(DnsFixCallBackToMain.FixDnsChangeEvent event) {
            types.add(event.type);
        }
    }

    /** The services of the detection and of the DNS protection, which run in the app's processes. */
    private boolean runServices(BooleanSupplier done) {
        return Host.runServices(app, 20, done, NetEnvDetectService.class, NetEnvIntentService.class,
                DnsProtectionSwitchService.class, DnsProtectCallback.class, DnsProtectionIntentService.class,
                DnsFixCallMainToRemote.class, DnsFixCallBackToMain.class);
    }

    /** Points the reference resolver at one that answers with this address. */
    private void referenceAnswers(byte[] address) throws Exception {
        if (reference != null) {
            reference.close();
        }
        reference = Loopback.dns(address);
        System.setProperty("tvh.dns.resolver", Loopback.address(reference));
    }

    /** Whether SafeHttp, asking through the bridge, is told to use HttpDNS (1) or not (2). */
    private int safeHttpState() throws Exception {
        SafehttpBridgeService bridge = Robolectric.buildService(SafehttpBridgeService.class).create().get();
        return IDnsprotectionInterface.Stub.asInterface(bridge.onBind(new Intent())).getState();
    }

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.bridgeKeys(true);
        EventBus.getDefault().register(fixStates);
        System.setProperty("tvh.dns.domains", "localhost");
        probe = Loopback.http(16);
        probeUrl = System.getProperty("roo.probe.url");
        System.setProperty("roo.probe.url", Loopback.url(probe));
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(fixStates);
        closeHome(home);
        if (reference != null) {
            reference.close();
        }
        probe.stop(0);
        System.setProperty("roo.probe.url", probeUrl);
        System.clearProperty("tvh.dns.resolver");
        System.clearProperty("tvh.dns.domains");
        Host.bridgeKeys(false);
        Host.endProcess();
    }

    @Test
    public void aHijackTurnsProtectionOnAndTheSettingTurnsItOff() throws Exception {
        wifi(app, "[WPA2-PSK-CCMP][ESS]");
        referenceAnswers(new byte[]{127, 0, 0, 1});
        home = openHome(app);
        View protectionOn = home.get().findViewById(R.id.tv_open_fix_dns);

        // The home screen also checks whether protection is on: it is not.
        assertTrue(runServices(() -> item(WifiCheckEntry.class).getRiskTitle() != null && fixStates.types.size() == 1));
        assertFalse("the same answers: DNS is safe", item(DnsCheckEntry.class).isRisk());
        assertEquals(Arrays.asList(DnsFixCallBackToMain.SHOW_FIX_DNS_NORMAL), fixStates.types);
        assertEquals(View.GONE, protectionOn.getVisibility());
        assertEquals(2, safeHttpState());

        // The DNS answers change, and the app detects again.
        referenceAnswers(new byte[]{10, 0, 0, 99});
        NetEnvDetectService.startService(app);
        assertTrue(runServices(() -> fixStates.types.size() == 2));
        assertEquals(DnsFixCallBackToMain.SHOW_FIX_DNS_START_SUC, (int) fixStates.types.get(1));
        assertEquals(View.VISIBLE, protectionOn.getVisibility());
        assertEquals("当前网络存在风险，星河盒子管家已为您自动开启防护", ShadowToast.getTextOfLatestToast());
        assertEquals(1, safeHttpState());

        // The settings screen's switch, confirmed.
        DnsFixCallMainToRemote.stopFixDns(app);
        assertTrue(runServices(() -> fixStates.types.size() == 3));
        assertEquals(DnsFixCallBackToMain.SHOW_FIX_DNS_NORMAL, (int) fixStates.types.get(2));
        assertEquals(View.GONE, protectionOn.getVisibility());
        assertEquals(2, safeHttpState());
    }

    @Test
    public void onARomWithTheXdnsProxyAnSdkOpenStartsItAndItsAnswerReachesTheCaller() throws Exception {
        Field method = DnsProtectionMethod.class.getDeclaredField("method");
        method.setAccessible(true);
        Object found = method.get(null);
        Field backend = DnsProtectionManager.class.getDeclaredField("backend");
        backend.setAccessible(true);
        // The ROM's XDNS proxy, chosen at the start of a new process.
        method.set(null, DnsProtectionMethod.Method.XDNS);
        backend.set(null, null);
        try {
            Host.consented(app);
            // An SDK host registers its result service and the DNS protection, then asks to open.
            CallbackMgr.addCallback(app, app.getPackageName(), DefaultResultService.class.getName());
            DnsProtection.init(app, null, null);
            Intent open = new Intent(app, DnsProtectionSwitchService.class).putExtra(
                    CooperativeCommunicationBridge.ROO_SDK_PARAM, CallbackMgr.encrypt("{\"option\":\"open\"}"));
            Robolectric.buildService(DnsProtectionSwitchService.class, open).create().startCommand(0, 1);
            assertTrue(Host.await(5, () -> "startxdnsproxy".equals(SystemUtil.getProperty("ctl.start", ""))));

            // The proxy answers to the service that the app named in the system properties.
            Intent answer = new Intent().setClassName(SystemUtil.getProperty("sys.callbackPkgName", ""),
                    SystemUtil.getProperty("sys.callbackClsName", "")).putExtra("start_behaviour", true);
            Robolectric.buildService(DnsProtectionIntentService.class, answer).create().startCommand(0, 1);
            JSONArray states = Host.callerGets(app, 7);
            assertNotNull("the bridge answers the caller", states);
            assertEquals("start_behaviour", states.getJSONObject(0).getString("type"));
            assertTrue(states.getJSONObject(0).getBoolean("value"));
        } finally {
            method.set(null, found);
            backend.set(null, null);
        }
    }
}
