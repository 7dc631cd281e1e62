package com.baidu.roo.liboptmize.risksdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.baidu.libavp.core.AvpProcessService;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.optimizecard.ClickableCard;
import com.baidu.roo.liboptmize.optimizedisplay.OptimizeActivity;
import com.baidu.roo.liboptmize.optimizedisplay.UninstallActivity;
import com.baidu.rootv.app.Host;
import com.baidu.security.stub.CloudScanStubServer;
import com.baidu.tvshield.ac.TVH;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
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
 * The home screen's security scan and the one-key optimize, through the app's own checks: the
 * virus-scan engine against the loopback cloud server (which lists the installed "Fraud" as a
 * virus), the clean plug-in on the files of the external storage through the clean bridge, and the
 * network result as the :net process sends it. The engine keeps the server URL that it read first,
 * so this class gets a sandbox of its own by instrumenting the stand-ins it starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.baidu.security.stub", "com.baidu.tvshield.ac.plugin"})
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeScanTest {

    private static final String PROTECTED = "正在实时保护您的电视";
    private static final int[] CHECKS = {R.id.vuln_check, R.id.virus_check, R.id.dns_check, R.id.wifi_check,
            R.id.trash_check, R.id.process_check};

    private static CloudScanStubServer server;
    private static String savedDomain;
    private static String savedProbe;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudScanStubServer();
        server.start();
        server.addVirus(Host.md5("fraud.apk"), "Trojan.Fake", 4, "Privacy");
        savedDomain = System.getProperty("avp.server.domain");
        savedProbe = System.getProperty("roo.probe.url");
        System.setProperty("avp.server.domain", server.getBaseUrl());
        // the Wi-Fi check first asks whether the network answers at all
        System.setProperty("roo.probe.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.setProperty("avp.server.domain", savedDomain);
        System.setProperty("roo.probe.url", savedProbe);
    }

    /**
     * The consented app as RooApp sets it up, with what its other processes hold: the plug-ins
     * that the :net process loads (TVH.init), the clean bridge's caller check passed by this app
     * itself, the engine's service, and a safe network result as NetEnvDetectService sends it.
     */
    private static Application consentedApp() {
        Application app = RuntimeEnvironment.getApplication();
        Host.consented(app);
        TVH.init(app, "YOUR_TVH_APP_ID", "YOUR_TVH_APP_KEY", 1);
        Host.signed(app);
        Host.bindable(app, AvpProcessService.class);
        Host.netResult(app, true);
        return app;
    }

    /** Waits until every check shows its result and the screen says what the scan found. */
    private static void awaitScanEnd(EvaluateActivity home) throws InterruptedException {
        Host.await("the end of the home scan", 30, () -> {
            for (int check : CHECKS) {
                if (home.findViewById(check).findViewById(R.id.result_identifier).getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return home.findViewById(R.id.btn_optmize).getVisibility() == View.VISIBLE
                    || PROTECTED.equals(text(home, R.id.current_display));
        });
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ClickableCard clickableCard(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ClickableCard) {
                return (ClickableCard) group.getChildAt(i);
            }
        }
        throw new AssertionError("no ClickableCard");
    }

    @Test
    public void a_riskyScanOffersOptimizeWhichCleansTheTrashAndRaisesTheScore() throws Exception {
        Application app = consentedApp();
        Host.install(app, "com.example.fraud", "Fraud", "fraud.apk");
        File trash = new File(Environment.getExternalStorageDirectory(), "Download/old.log");
        assertTrue(trash.getParentFile().mkdirs());
        Files.write(trash.toPath(), new byte[2 * 1024 * 1024]);

        ActivityController<EvaluateActivity> controller = Robolectric.buildActivity(EvaluateActivity.class).setup();
        EvaluateActivity home = controller.get();
        awaitScanEnd(home);

        // 100 less 3 (no one-key optimize in 24 h), 10 (one malicious app) and 5 (2 MB of trash)
        assertEquals("82", text(home, R.id.total_score));
        assertEquals("发现安全风险，建议立即一键优化", text(home, R.id.current_display));
        View optimize = home.findViewById(R.id.btn_optmize);
        assertEquals(View.VISIBLE, optimize.getVisibility());

        optimize.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OptimizeActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<OptimizeActivity> optController = Robolectric.buildActivity(OptimizeActivity.class, started).setup();
        OptimizeActivity opt = optController.get();
        Host.await("the end of the optimize", 30, () -> opt.findViewById(R.id.partly_opt).getVisibility() == View.VISIBLE);

        assertFalse("the trash is cleaned", trash.exists());
        assertEquals("90", text(opt, R.id.big_score));
        assertEquals(View.INVISIBLE, opt.findViewById(R.id.optimizing).getVisibility());
        RecyclerView achieved = opt.findViewById(R.id.achieve_content);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < achieved.getChildCount(); i++) {
            items.add(((TextView) achieved.getChildAt(i).findViewById(R.id.achieve_text)).getText().toString());
        }
        assertEquals(Arrays.asList("为您释放2.0MB空间，已累计清理2.0MB", "漏洞自动防护已开启", "网络传输防护已开启",
                "恶意应用实时防护已开启", "WIFI安全防护已开启"), items);
        // the items that ran show what they did; the background processes were found clean
        assertEquals("为您释放2.0MB空间，已累计清理2.0MB",
                ((TextView) opt.findViewById(R.id.trash_clean).findViewById(R.id.indicator)).getText().toString());
        assertEquals(View.GONE, opt.findViewById(R.id.process_clean).getVisibility());
        // the malicious app is left to the user: its card leads to the uninstall screen
        ClickableCard card = clickableCard((ViewGroup) opt.findViewById(R.id.partly_opt));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("发现1个恶意应用，建议卸载", ((TextView) card.findViewById(R.id.recommend_title)).getText().toString());
        assertEquals(View.GONE, opt.findViewById(R.id.dns_remind).getVisibility());
        assertEquals(View.GONE, opt.findViewById(R.id.wifi_remind).getVisibility());
        card.performClick();
        assertEquals(UninstallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the home screen shows the new score, and the risk left keeps the button
        assertEquals("90", text(home, R.id.total_score));
        assertEquals(View.VISIBLE, optimize.getVisibility());
        optController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void b_optimizeDueOnlyReachesTheFullScoreAndARescanKeepsIt() throws Exception {
        Application app = consentedApp();
        ActivityController<EvaluateActivity> controller = Robolectric.buildActivity(EvaluateActivity.class).setup();
        EvaluateActivity home = controller.get();
        awaitScanEnd(home);
        assertEquals("97", text(home, R.id.total_score));
        View optimize = home.findViewById(R.id.btn_optmize);
        assertEquals(View.VISIBLE, optimize.getVisibility());

        optimize.performClick();
        ActivityController<OptimizeActivity> optController =
                Robolectric.buildActivity(OptimizeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        OptimizeActivity opt = optController.get();
        Host.await("the end of the optimize", 30, () -> opt.findViewById(R.id.fully_opt_title).getVisibility() == View.VISIBLE);
        assertEquals("100", text(opt, R.id.big_score));
        assertEquals(View.VISIBLE, opt.findViewById(R.id.layout_alradybest).getVisibility());
        assertEquals(View.INVISIBLE, opt.findViewById(R.id.partly_opt).getVisibility());
        long optimized = app.getSharedPreferences("regulation", Context.MODE_PRIVATE)
                .getLong(RegulationOptimizationCheckEntry.LAST_SCAN, 0);
        assertTrue(System.currentTimeMillis() - optimized < 60000);
        assertEquals("100", text(home, R.id.total_score));
        assertEquals(View.INVISIBLE, optimize.getVisibility());
        optController.pause().stop().destroy();

        // A closing virus scan, clean or privacy check screen asks for a rescan: with the optimize
        // done nothing is found, the full score stays and no optimize is offered.
        EventBus.getDefault().post(new EvaluateActivity.ReStartScanEvent());
        awaitScanEnd(home);
        assertEquals("100", text(home, R.id.total_score));
        assertEquals(PROTECTED, text(home, R.id.current_display));
        assertEquals(View.INVISIBLE, optimize.getVisibility());
        controller.pause().stop().destroy();
    }
}
