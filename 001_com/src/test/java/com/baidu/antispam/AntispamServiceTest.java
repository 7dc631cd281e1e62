package com.baidu.antispam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.report.ReportPayload;
import app.report.ReportStorage;
import app.report.worker.ReportWorker;
import app.sdk.Sdk;
import app.upload.ReportManager;

import com.baidu.stubserver.ReportCollector;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stat.lib.core.base.ReportConfig;

/**
 * The plug-in started as its host starts it (App, then MainActivity, which starts
 * AntispamService): the page view and the daily device fingerprint reach the loopback collector.
 * The plug-in's reporter and upload SDK are set up once per process, so this class runs in a
 * sandbox of its own (its instrumentedPackages differs from the other tests'), as a process of its
 * own, with the collector set before its first App.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.antispam.device")
public class AntispamServiceTest {

    private static ReportCollector collector;
    private static String setting;
    private final List<JSONObject> received = new ArrayList<>();

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = ReportCollector.start();
        setting = System.getProperty("roo.report.server", "");
        System.setProperty("roo.report.server", collector.getUrl() + "/api/report");
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
        System.setProperty("roo.report.server", setting);
    }

    /** The host's part: opens MainActivity and runs the service that it started. */
    static ServiceController<AntispamService> startPlugin(Application app) {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AntispamService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(AntispamService.class, intent).create().startCommand(0, 1);
    }

    /** True when the service stopped itself (its job ended) within ms. */
    static boolean stopsWithin(ServiceController<AntispamService> service, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return shadowOf(service.get()).isStoppedBySelf();
    }

    /**
     * Runs what the upload SDK's hourly timer runs (the cached reports go up), again every 2 s, until
     * a record of event cmdid reaches the collector; every record that comes is kept in received.
     */
    static JSONObject flushUntil(ReportCollector collector, List<JSONObject> received, int cmdid) throws Exception {
        ReportStorage storage = (ReportStorage) ((ReportManager) ((ReportConfig) Sdk.reporter).queue).storage;
        long end = System.currentTimeMillis() + 15000;
        for (long load = 0; System.currentTimeMillis() < end; ) {
            for (JSONObject record : received) {
                if (record.optInt("cmdid") == cmdid) {
                    return record;
                }
            }
            if (System.currentTimeMillis() > load) {
                new ReportWorker(storage, false).run();
                load = System.currentTimeMillis() + 2000;
            }
            ReportCollector.Upload upload = collector.next(200);
            if (upload != null) {
                JSONArray array = new JSONArray(ReportPayload.decrypt(upload.body, ReportConfig.key));
                for (int i = 0; i < array.length(); i++) {
                    received.add(array.getJSONObject(i));
                }
            }
        }
        return null;
    }

    @Test
    public void startReportsPageViewAndDailyFingerprintUntilFiveCrashesStopIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device as Robolectric shadows it; the plug-in's manifest permissions are granted at
        // install (it targets API 22).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei("861234567890123");
        shadowOf(telephony).setSubscriberId("460001234567890");
        // The plug-in reads android_id from Settings.System, which a device answers from
        // Settings.Secure (a moved setting); Robolectric's Settings keep the two apart.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("living-room");
        shadowOf(wifi).setBSSID("02:00:00:12:34:56");
        shadowOf(wifi).setRssi(-55);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PackageInfo totalControl = new PackageInfo();
        totalControl.packageName = "com.sigma_rt.totalcontrol";
        shadowOf(app.getPackageManager()).installPackage(totalControl);

        ServiceController<AntispamService> first = startPlugin(app);
        assertTrue(stopsWithin(first, 15000));
        JSONObject daily = flushUntil(collector, received, 3387);
        assertNotNull(daily);
        JSONObject pageView = flushUntil(collector, received, 3357);
        assertEquals("antispam", pageView.getJSONObject("data").getString("pn"));
        assertEquals("1.7.0.3589", pageView.getJSONObject("data").getString("pv"));
        JSONObject data = daily.getJSONObject("data");
        assertEquals("1", data.getString("qunkong"));
        JSONObject character = new JSONObject(data.getString("character"));
        assertEquals("861234567890123", character.getString("1001"));
        assertEquals("460001234567890", character.getString("1002"));
        assertEquals("a1b2c3d4e5f60718", character.getString("2001"));
        assertEquals("\"living-room\"", character.getString("4001"));
        assertEquals("02:00:00:12:34:56", character.getString("4002"));
        assertEquals("-55", character.getString("4003"));
        assertEquals("2048MB", character.getString("11002"));

        // A second start on the same day: the job runs again, but no second daily report goes up.
        // Meanwhile the host process has stored its uid, which this process, not the host, takes.
        File uidFile = new File(app.getDataDir(), "shared_prefs/uid_default.xml");
        uidFile.getParentFile().mkdirs();
        Files.write(uidFile.toPath(), "<map><string name=\"uid\">uid-of-the-host</string></map>".getBytes());
        received.clear();
        assertTrue(stopsWithin(startPlugin(app), 15000));
        assertEquals("uid-of-the-host", UIDUtil.INSTANCE.getUid());

        // Five crashes in the plug-in's code, as the installed handler sees them, fuse it: the
        // fifth sends the fuse report and the next start is refused (its job never runs, the
        // service stays idle).
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        for (int i = 0; i < 5; i++) {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash " + i));
        }
        long refusedAt = System.currentTimeMillis();
        ServiceController<AntispamService> refused = startPlugin(app);
        JSONObject fuse = flushUntil(collector, received, 3356);
        assertEquals("com.baidu.antispam+1.7.0.3589+java", fuse.getJSONObject("data").getString("detail"));
        for (JSONObject record : received) {
            assertNotEquals(3387, record.optInt("cmdid"));
        }
        // An allowed start ends its job within 5 s here (it finds the stored uid, see UIDUtil).
        assertFalse(stopsWithin(refused, 5000 - (System.currentTimeMillis() - refusedAt)));
    }
}
