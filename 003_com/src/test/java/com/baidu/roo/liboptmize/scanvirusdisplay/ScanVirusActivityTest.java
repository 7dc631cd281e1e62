package com.baidu.roo.liboptmize.scanvirusdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.b.libccb.CallbackMgr;
import c.b.libccb.inner.CooperativeCommunicationBridge;
import c.b.libccb.inner.InnerCallbackSerivce;
import c.b.libccb.model.AvpScanResult;

import com.baidu.libavp.core.AvpProcessService;
import com.baidu.libavp.core.AvpService;
import com.baidu.libavp.ui.AvpCheckEntry;
import com.baidu.libavp.ui.dialog.DialogActivity;
import com.baidu.libavp.ui.intentservice.InstallBCIntentService;
import com.baidu.libavp.ui.receiver.InstallBCReceiver;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.roo.liboptmize.optimizedisplay.UninstallActivity;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.rootv.app.Host;
import com.baidu.security.stub.CloudScanStubServer;
import com.baidu.tvsafe.IoTSecurity;

import java.io.File;
import java.lang.ref.Reference;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * The virus scan through the app's own engine, against the loopback cloud scan server, which lists
 * the installed "Fraud" as a virus and "Notes" as clean. The engine and its callers are process-wide
 * singletons that keep their state (the first context, the server URLs read when their classes
 * load), so the scenarios run in this order in one class: the scan screen and the home item first,
 * then the SDK service, the install pop-up and a clean scan on the engine that is up. Robolectric
 * shares one sandbox, and so these singletons, between test classes of the same configuration;
 * instrumenting the stand-in server's package gives this class a sandbox of its own, whatever
 * other classes started the engine before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.security.stub")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScanVirusActivityTest {

    private static final String FRAUD = "com.example.fraud";
    private static final String NOTES = "com.example.notes";
    private static final String DOMAIN = "avp.server.domain";

    private static CloudScanStubServer server;
    private static String savedDomain;

    /** The caller's result service of the bridge; it keeps what it is handed. */
    public static class Caller extends InnerCallbackSerivce {
        static final List<List<AvpScanResult>> answers = new ArrayList<>();

        @Override
        public void onAvpScanResult(List<AvpScanResult> results) {
            answers.add(results);
        }

        @Override
        public void onHandleIntent(Intent intent) {
            super.onHandleIntent(intent);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudScanStubServer();
        server.start();
        server.addVirus(Host.md5("fraud.apk"), "Trojan.Fake", 4, "Privacy");
        savedDomain = System.getProperty(DOMAIN);
        System.setProperty(DOMAIN, server.getBaseUrl());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        System.setProperty("c.b.libccb.rsa.publicKey", java.util.Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        System.setProperty("c.b.libccb.rsa.privateKey", java.util.Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.setProperty(DOMAIN, savedDomain);
        System.clearProperty("c.b.libccb.rsa.publicKey");
        System.clearProperty("c.b.libccb.rsa.privateKey");
    }

    /** The consented app as RooApp sets it up, with the two apps installed. */
    private static Application consentedAppWithTwoApps() throws Exception {
        Application app = consentedApp();
        Host.install(app, FRAUD, "Fraud", "fraud.apk");
        Host.install(app, NOTES, "Notes", "notes.apk");
        return app;
    }

    private static Application consentedApp() {
        Application app = RuntimeEnvironment.getApplication();
        Host.consented(app);
        return app;
    }

    /** The next service that the app started for the given class, waiting for it. */
    private static Intent nextStartedService(Application app, Class<?> service) throws InterruptedException {
        Intent[] found = new Intent[1];
        Host.await("a start of " + service.getSimpleName(), 30, () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void a_scanShowsTheVirusAndUninstallingItClearsIt() throws Exception {
        Application app = consentedAppWithTwoApps();
        Host.bindable(app, AvpProcessService.class);

        ScanVirusActivity scan = Robolectric.buildActivity(ScanVirusActivity.class).setup().get();
        LinearLayout risks = scan.findViewById(R.id.lv_risks);
        Host.await("the scan result", 30, () -> risks.getChildCount() > 0);

        assertEquals(View.VISIBLE, scan.findViewById(R.id.ly_virus_result).getVisibility());
        assertEquals("风险项1个", text(scan.resultView, R.id.tv_risk_num));
        assertEquals(1, risks.getChildCount());
        assertEquals("Fraud", text(risks.getChildAt(0), R.id.tv_risk_label));
        assertEquals("恶意应用", text(risks.getChildAt(0), R.id.tv_risk_type));
        assertTrue(server.getReceivedMd5s().containsAll(Arrays.asList(Host.md5("fraud.apk"), Host.md5("notes.apk"))));
        assertEquals("no engine failure is uploaded", 0, server.getRequestCount("/v1/security/abnormal"));

        // The home screen's "app protection" item runs the same engine; its risky app is
        // uninstalled from UninstallActivity.
        ActivityController<EvaluateActivity> home = Robolectric.buildActivity(EvaluateActivity.class).setup();
        Host.await("the home item", 30, () -> {
            AvpCheckEntry entry = (AvpCheckEntry) TaskContainer.instance.getScanner(AvpCheckEntry.class.getName());
            return entry != null && entry.store != null;
        });
        AvpCheckEntry entry = (AvpCheckEntry) TaskContainer.instance.getScanner(AvpCheckEntry.class.getName());
        assertEquals("发现1个恶意应用，建议卸载", entry.getRiskTitle());

        UninstallActivity uninstall = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout rows = uninstall.findViewById(R.id.lv_risks);
        assertEquals(1, rows.getChildCount());
        assertEquals("Fraud", text(rows.getChildAt(0), R.id.tv_risk_label));
        rows.getChildAt(0).findViewById(R.id.bt_risk_uninstall).performClick();
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + FRAUD, delete.getDataString());

        // The system uninstalls the app and says so.
        shadowOf(app.getPackageManager()).deletePackage(FRAUD);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + FRAUD)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, rows.getChildCount());
        assertEquals(0, entry.mRiskCount);
        assertTrue(uninstall.isFinishing());
        home.pause().stop().destroy();
    }

    @Test
    public void b_avpServiceAnswersAFileRequestThroughTheBridgeAndRefusesABrokenOne() throws Exception {
        Application app = consentedAppWithTwoApps();
        CallbackMgr.addCallback(app, app.getPackageName(), Caller.class.getName());
        String fraud = new File(app.getFilesDir(), "fraud.apk").getAbsolutePath();

        // A request whose cipher text was damaged on the way cannot be read: it is not acted on,
        // and nobody is answered.
        String notes = new File(app.getFilesDir(), "notes.apk").getAbsolutePath();
        byte[] broken = CallbackMgr.encrypt("{\"type\":\"file\",\"path\":\"" + notes + "\"}");
        broken[broken.length / 2] ^= 1;
        Intent brokenRequest = new Intent(app, AvpService.class).putExtra(CooperativeCommunicationBridge.ROO_SDK_PARAM, broken);
        Robolectric.buildService(AvpService.class, brokenRequest).create().get().onStartCommand(brokenRequest, 0, 1);

        assertTrue(IoTSecurity.scanApkFile(fraud));
        Intent request = nextStartedService(app, AvpService.class);
        AvpService service = Robolectric.buildService(AvpService.class, request).create().get();
        service.onStartCommand(request, 0, 1);

        // The scans run in order: the first answer is the good request's, and no other follows.
        Intent answer = nextStartedService(app, Caller.class);
        Caller caller = Robolectric.buildIntentService(Caller.class, answer).create().get();
        caller.onHandleIntent(answer);
        assertEquals(1, Caller.answers.size());
        List<AvpScanResult> results = Caller.answers.get(0);
        assertEquals(1, results.size());
        assertEquals(FRAUD, results.get(0).getPkgName());
        assertEquals("Fraud", results.get(0).getLabel());
        assertEquals(4, results.get(0).getLevel());
        assertEquals("Trojan.Fake", results.get(0).getThreatInfos().get(0).getName());
        assertNull(shadowOf(app).getNextStartedService());
        Reference.reachabilityFence(service);
    }

    @Test
    public void c_installingTheVirusPopsUpTheUninstallDialog() throws Exception {
        Application app = consentedAppWithTwoApps();
        Host.bindable(app, AvpProcessService.class);

        // Robolectric registers manifest receivers without their data scheme, so the system's
        // delivery is done by hand.
        new InstallBCReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + FRAUD)));
        Intent popUp = nextStartedService(app, InstallBCIntentService.class);
        Robolectric.buildIntentService(InstallBCIntentService.class, popUp).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        Host.await("the dialog", 30, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(DialogActivity.class.getName(), started[0].getComponent().getClassName());

        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started[0]).setup().get();
        View root = dialog.getWindow().getDecorView();
        assertEquals("Fraud为恶意应用，建议卸载", text(root, com.baidu.libavp.R.id.tv_risk_app_name));
        assertEquals("该应用具有隐私窃取风险", text(root, com.baidu.libavp.R.id.tv_risk_dec));
        dialog.findViewById(com.baidu.libavp.R.id.btn_uninstall_app).performClick();
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + FRAUD, delete.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void d_aScanWithoutVirusShowsNoVirusAndFinishEnds() throws Exception {
        Application app = consentedApp();
        Host.install(app, NOTES, "Notes", "notes.apk");
        Host.bindable(app, AvpProcessService.class);

        ScanVirusActivity scan = Robolectric.buildActivity(ScanVirusActivity.class).setup().get();
        Host.await("the scan result", 30, () -> scan.noVirusView.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, scan.findViewById(R.id.ly_virus_scan).getVisibility());
        assertEquals(View.GONE, scan.resultView.getVisibility());
        View finish = scan.findViewById(R.id.bt_finish_scan);
        assertTrue(finish.isFocused());
        assertEquals("完成", ((TextView) finish).getText().toString());
        finish.performClick();
        assertTrue(scan.isFinishing());
    }
}
