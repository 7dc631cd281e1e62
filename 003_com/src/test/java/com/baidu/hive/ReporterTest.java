package com.baidu.hive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Base64;

import com.baidu.reportlib.cache.BaseReporter;
import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.AesCipher;
import com.baidu.reportlib.lib.ReportLib;
import com.baidu.reportlib.sender.ReportSender;
import com.baidu.stubserver.ReportCollector;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Telemetry from Reporter to the collector (a loopback replacement): the payload as built,
 * encrypted and posted by the report library, and its cache when the collector is down.
 * The report library reads its settings once per process, so this class runs in a sandbox of its
 * own (instrumentedPackages differs from the other tests'), as a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.hive")
public class ReporterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> queries = new ArrayList<>();
    private final List<JSONObject> received = new ArrayList<>();
    private ReportCollector collector;
    private String setting;

    @After
    public void tearDown() {
        collector.stop();
        System.setProperty("roo.report.server", setting);
    }

    /** The events in the payload of an upload or a cache record: the code's AES over Base64. */
    private static List<JSONObject> events(String encrypted) throws Exception {
        String plain = AesCipher.decrypt(Base64.decode(encrypted, Base64.NO_WRAP), ReportConfig.secretKey);
        JSONArray array = new JSONArray(plain);
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            events.add(array.getJSONObject(i));
        }
        return events;
    }

    private static JSONObject find(List<JSONObject> events, int cmdid, String reportidOtherThan) {
        for (JSONObject event : events) {
            String reportid = event.optJSONObject("data").optString("reportid");
            if (event.optInt("cmdid") == cmdid && !reportid.equals(reportidOtherThan)) {
                return event;
            }
        }
        return null;
    }

    /** Waits for an upload holding the event cmdid (not the one with reportid other). */
    private JSONObject awaitUpload(int cmdid, String other) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (find(received, cmdid, other) == null) {
            assertTrue("no upload of " + cmdid, System.currentTimeMillis() < end);
            ReportCollector.Upload upload = collector.next(200);
            if (upload != null) {
                assertEquals("POST", upload.method);
                queries.add(upload.pathAndQuery);
                received.addAll(events(upload.body));
            }
        }
        return find(received, cmdid, other);
    }

    /** The events in the report library's cache file. */
    private List<JSONObject> cached() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        File[] files = app.getCacheDir().listFiles((dir, name) -> name.endsWith("rpt_cache"));
        for (File file : files == null ? new File[0] : files) {
            for (String record : new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).split("\\|")) {
                if (!record.isEmpty()) {
                    events.addAll(events(record));
                }
            }
        }
        return events;
    }

    /** What the report library's timer does every period: reload the cache and send it. */
    private static void timerFlush() throws Exception {
        Field sender = BaseReporter.class.getDeclaredField("sender");
        sender.setAccessible(true);
        ((ReportSender) sender.get(ReportLib.inst)).setWifiOnly(false);
    }

    @Test
    public void eventsReachTheCollectorAndAreKeptWhileItIsDown() throws Exception {
        collector = ReportCollector.start();
        setting = System.setProperty("roo.report.server", collector.getUrl() + "/api/report");
        // The manifest names no version; the installed app is taken to be 3.11.3.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.11.3";
        Reporter reporter = Reporter.getInstance();
        reporter.init(app, false, new OTAReportLib());

        // The hourly plug-in report runs at init and is sent at once.
        JSONObject first = awaitUpload(3300, "");
        JSONObject data = first.getJSONObject("data");
        String firstId = data.getString("reportid");
        assertEquals("/api/report?pid=tvsafe&ver=3.11.3&ch=" + first.getString("supply"), queries.get(0));
        assertEquals("3.11.3", first.getString("version"));
        assertTrue(first.has("m"));
        for (String key : new String[]{"id", "tm", "type", "sv", "mac", "uuid", "cuid", "version", "adid"}) {
            assertTrue(key + " in " + data, data.has(key));
        }

        // The home scan's virus result is queued in the cache; the plug-in report, sent while the
        // collector is down, is kept there too.
        reporter.reportAvpResult(1234L, "[\"/data/app/a.apk\"]", 56L);
        int port = collector.getPort();
        collector.stop();
        new ReportTask(reporter).run();
        long end = System.currentTimeMillis() + 10000;
        while (find(cached(), 3300, firstId) == null || find(cached(), 3303, "") == null) {
            assertTrue("kept in the cache: " + cached(), System.currentTimeMillis() < end);
            Thread.sleep(100);
        }

        collector = ReportCollector.start(port);
        timerFlush();
        JSONObject scan = awaitUpload(3303, "");
        assertEquals("1234", scan.getJSONObject("data").getString("start_time"));
        assertEquals("[\"/data/app/a.apk\"]", scan.getJSONObject("data").getString("scan_list"));
        assertEquals("56", scan.getJSONObject("data").getString("viruses_clound_time"));
        assertNotNull(awaitUpload(3300, firstId));
    }
}
