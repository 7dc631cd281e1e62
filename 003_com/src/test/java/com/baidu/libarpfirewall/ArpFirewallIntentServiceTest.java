package com.baidu.libarpfirewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import c.b.libccb.CallbackMgr;
import c.b.libccb.DefaultResultService;
import c.b.libccb.inner.CooperativeCommunicationBridge;

import com.baidu.libarpfirewall.appwapper.ArpFirewallAppHelper;
import com.baidu.libarpfirewall.appwapper.ArpFixMainToNetIntentService;
import com.baidu.rootv.app.Host;
import com.baidu.tvsafe.dnsprotection.DnsProtectionSwitchService;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ARP firewall of a ROM that has one: an SDK caller turns it on through the switch service, the
 * settings turn it off, and the ROM's firewall reports each through ArpFirewallIntentService, whose
 * answer the caller gets on the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ArpFirewallIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Object method;

    private static Field currentMethod() throws NoSuchFieldException {
        Field field = MethodUtil.class.getDeclaredField("currentMethod");
        field.setAccessible(true);
        return field;
    }

    /** Plays the ROM's firewall: it starts the callback service that the app named, with its answer. */
    private void romAnswers(String behaviour) throws Exception {
        Intent answer = new Intent().setClassName(SystemUtil.getProperty("sys.arpCallbackPkgName", ""),
                SystemUtil.getProperty("sys.arpCallbackClsName", "")).putExtra(behaviour, true);
        Robolectric.buildService(ArpFirewallIntentService.class, answer).create().startCommand(0, 1);
    }

    /** The next ARP firewall state that the SDK caller gets on the bridge. */
    private JSONObject callerGets() throws Exception {
        JSONArray states = Host.callerGets(app, 12);
        assertNotNull("the bridge answers the caller", states);
        return states.getJSONObject(0);
    }

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.consented(app);
        Host.bridgeKeys(true);
        // The ROM: its firewall binary, which MethodUtil looks for once per process, and the app
        // running as the system uid.
        method = currentMethod().get(null);
        currentMethod().set(null, MethodUtil.Method.ARPFIREWALL);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.uid = 1000;
        // The SDK caller's result service.
        CallbackMgr.addCallback(app, app.getPackageName(), DefaultResultService.class.getName());
    }

    @After
    public void tearDown() throws Exception {
        currentMethod().set(null, method);
        Host.bridgeKeys(false);
        Host.endProcess();
    }

    @Test
    public void theCallerTurnsItOnTheSettingsTurnItOffAndTheRomAnswersEach() throws Exception {
        Intent command = new Intent(app, DnsProtectionSwitchService.class).putExtra(
                CooperativeCommunicationBridge.ROO_SDK_PARAM, CallbackMgr.encrypt("{\"arp_opt\":\"arp_start\"}"));
        Robolectric.buildService(DnsProtectionSwitchService.class, command).create().startCommand(0, 1);

        assertTrue(Host.await(5, () -> "startarpfirewall".equals(SystemUtil.getProperty("ctl.start", ""))));
        assertEquals("true", SystemUtil.getProperty("sys.arpFirewallStrong", ""));
        romAnswers("arp_start_behaviour");
        JSONObject started = callerGets();
        assertEquals("arp_start_behaviour", started.getString("type"));
        assertTrue(started.getBoolean("value"));

        ArpFirewallAppHelper.stopArpFirewall(app);
        assertTrue(Host.runServices(app, 5, () -> "stoparpfirewall".equals(SystemUtil.getProperty("ctl.start", "")),
                ArpFixMainToNetIntentService.class));
        assertEquals("false", SystemUtil.getProperty("sys.arpFirewallStrong", ""));
        romAnswers("arp_stop_behaviour");
        JSONObject stopped = callerGets();
        assertEquals("arp_stop_behaviour", stopped.getString("type"));
        assertTrue(stopped.getBoolean("value"));
    }
}
