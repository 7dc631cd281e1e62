package com.baidu.roo.liboptmize.antimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.baidu.libavp.core.AvpProcessService;
import com.baidu.ned.NetEnvDetectService;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.rootv.app.Host;
import com.baidu.security.stub.CloudScanStubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The privacy (anti-monitor) check: the home screen's button when a USB audio device is present,
 * the presenter's four checks (apps that may record audio, through the virus-scan engine against
 * the loopback cloud server, which lists the installed "Fraud" as a virus; voice transmission and
 * microphone hook from the network result that the :net process sends; the voice hole), the lists
 * of apps by permission and the uninstall dialogs. The engine keeps the server URL that it read
 * first, so this class gets a sandbox of its own by instrumenting the stand-ins it starts.
 * PackageManagerUtils reads the installed packages once per process, so the scenario that installs
 * the two recorders runs first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.baidu.security.stub", "com.github.johnpersano.supertoasts"})
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AntiMonitorActivityTest {

    private static final String FRAUD = "com.example.fraud";
    private static final String NOTES = "com.example.notes";

    private static CloudScanStubServer server;
    private static String savedDomain;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudScanStubServer();
        server.start();
        server.addVirus(Host.md5("fraud.apk"), "Trojan.Fake", 4, "Privacy");
        savedDomain = System.getProperty("avp.server.domain");
        System.setProperty("avp.server.domain", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.setProperty("avp.server.domain", savedDomain);
    }

    /** The consented app as RooApp sets it up, with the engine's service. */
    private static Application consentedApp() {
        Application app = RuntimeEnvironment.getApplication();
        Host.consented(app);
        Host.bindable(app, AvpProcessService.class);
        return app;
    }

    /** A USB device of the audio class (1) is attached. */
    private static void plugUsbMicrophone(Application app) {
        UsbDevice mic = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 1, 0, 0, "Maker", "USB Mic",
                "1.0", new UsbConfiguration[0], "0001", false, true, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(mic, true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String itemText(View check, int item) {
        return ((TextView) ((ViewGroup) check.findViewById(item)).getChildAt(1)).getText().toString();
    }

    /** Runs the check with the given network result and waits for its result. */
    private static void awaitResult(Application app, AntiMonitorActivity check, boolean safeNet) throws Exception {
        Host.netResult(app, safeNet);
        Host.await("the check's result", 30, () -> check.findViewById(R.id.tv_anti_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void a_homeButtonOpensTheCheckWhichFlagsTheRecorderAndOffersItsUninstall() throws Exception {
        Application app = consentedApp();
        Host.install(app, FRAUD, "Fraud", "fraud.apk", Manifest.permission.RECORD_AUDIO);
        Host.install(app, NOTES, "Notes", "notes.apk", Manifest.permission.RECORD_AUDIO);
        plugUsbMicrophone(app);

        ActivityController<EvaluateActivity> home = Robolectric.buildActivity(EvaluateActivity.class).setup();
        View button = home.get().findViewById(R.id.anti_monitor);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AntiMonitorActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<AntiMonitorActivity> controller = Robolectric.buildActivity(AntiMonitorActivity.class, started).setup();
        AntiMonitorActivity check = controller.get();
        View root = check.getWindow().getDecorView();
        awaitResult(app, check, true);

        assertEquals("发现可能被监听的风险", text(root, R.id.tv_anti_result));
        assertEquals("查看详情", text(root, R.id.bt_monitor_next));
        assertEquals("发现具有麦克风权限的风险应用", itemText(root, R.id.ct_monitorapp));
        assertEquals("语音传输环境安全", itemText(root, R.id.ct_voice_transmission));
        assertEquals("未发现语音漏洞", itemText(root, R.id.ct_voice_hole));
        assertEquals("未发现麦克风劫持", itemText(root, R.id.ct_micro_hook));
        assertEquals("获取麦克风权限应用（共2个）", text(root, R.id.tv_micro_perm));
        ViewGroup micro = check.findViewById(R.id.ll_apps_micro);
        assertEquals(2, micro.getChildCount());
        assertEquals(FRAUD, micro.getChildAt(0).getTag());
        assertEquals(NOTES, micro.getChildAt(1).getTag());
        assertEquals("获取摄像头权限应用（共0个）", text(root, R.id.tv_camera_perm));

        // The details name the recorder; after them comes the uninstall dialog for it.
        check.findViewById(R.id.bt_monitor_next).performClick();
        AlertDialog recommend = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("建议卸载疑似麦克风权限风险应用\n(Fraud)\n\n", text(recommend.getWindow().getDecorView(), R.id.tv_recommend));
        recommend.findViewById(R.id.bt_iknow).performClick();
        AlertDialog uninstall = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fraud疑似存在恶意行为，", text(uninstall.getWindow().getDecorView(), R.id.tv_risk_app_name));
        uninstall.findViewById(R.id.btn_uninstall_app).performClick();
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + FRAUD, delete.getDataString());

        // Another app's removal leaves the offer and the risk as they are.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uninstall.isShowing());
        assertEquals("发现可能被监听的风险", text(root, R.id.tv_anti_result));

        // The system removes it and says so: its row goes, and nothing is left at risk.
        shadowOf(app.getPackageManager()).deletePackage(FRAUD);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + FRAUD)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(uninstall.isShowing());
        assertEquals(1, micro.getChildCount());
        assertEquals("获取麦克风权限应用（共1个）", text(root, R.id.tv_micro_perm));
        assertEquals("没有发现被监听的风险", text(root, R.id.tv_anti_result));
        assertEquals("重新检测", text(root, R.id.bt_monitor_next));

        // An app that the user picks from the list is offered for uninstall too.
        micro.getChildAt(0).performClick();
        delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + NOTES, delete.getDataString());

        // Leaving the finished check has the home screen scan again.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the starts so far
        }
        View firstResult = home.get().findViewById(R.id.vuln_check).findViewById(R.id.result_identifier);
        assertEquals("the home scan stopped when the check opened", View.INVISIBLE, firstResult.getVisibility());
        check.onBackPressed();
        assertTrue(check.isFinishing());
        Host.await("the rescan's first result", 30, () -> firstResult.getVisibility() == View.VISIBLE);
        List<String> services = new ArrayList<>();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(NetEnvDetectService.class.getName()));
        controller.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void b_withoutRecordersTheCheckIsSafeAndARecheckFindsTheHijackedNetwork() throws Exception {
        Application app = consentedApp();
        ActivityController<AntiMonitorActivity> controller = Robolectric.buildActivity(AntiMonitorActivity.class).setup();
        AntiMonitorActivity check = controller.get();
        View root = check.getWindow().getDecorView();
        awaitResult(app, check, true);

        assertEquals("没有发现被监听的风险", text(root, R.id.tv_anti_result));
        assertEquals("未发现具有麦克风权限的风险应用", itemText(root, R.id.ct_monitorapp));
        assertEquals("获取麦克风权限应用（共0个）", text(root, R.id.tv_micro_perm));
        ViewGroup list = check.findViewById(R.id.ll_applist_root);
        assertEquals("暂无", ((TextView) list.getChildAt(1)).getText().toString());

        // The safe result's button checks again; this time the network is hijacked.
        View next = check.findViewById(R.id.bt_monitor_next);
        assertEquals("重新检测", ((TextView) next).getText().toString());
        next.performClick();
        assertEquals(View.INVISIBLE, check.findViewById(R.id.tv_anti_result).getVisibility());
        awaitResult(app, check, false);

        assertEquals("发现可能被监听的风险", text(root, R.id.tv_anti_result));
        assertEquals("未发现具有麦克风权限的风险应用", itemText(root, R.id.ct_monitorapp));
        assertEquals("语音传输环境存在风险", itemText(root, R.id.ct_voice_transmission));
        assertEquals("麦克风可能被劫持", itemText(root, R.id.ct_micro_hook));
        next.performClick();
        AlertDialog recommend = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("建议为当前WIFI设置密码\n\n\n建议修改DNS配置\n\n", text(recommend.getWindow().getDecorView(), R.id.tv_recommend));
        controller.pause().stop().destroy();
    }

    @Test
    public void c_withoutUsbAudioDeviceTheHomeHasNoCheckButton() {
        consentedApp();
        ActivityController<EvaluateActivity> home = Robolectric.buildActivity(EvaluateActivity.class).setup();
        assertEquals(View.GONE, home.get().findViewById(R.id.anti_monitor).getVisibility());
        home.pause().stop().destroy();
    }
}
