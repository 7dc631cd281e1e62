package com.baidu.antispam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.baidu.stubserver.ReportCollector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the antispam plug-in as its host does (RePlugin creates App, then starts MainActivity,
 * which starts AntispamService) with its reports going to a loopback collector, and prints what
 * reached the collector: the page view, and the daily device fingerprint that the service sent.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AntispamPluginStart {

    private static ReportCollector collector;

    /** Before Robolectric creates App, whose reporter reads the setting once. */
    @BeforeClass
    public static void startCollector() throws Exception {
        collector = ReportCollector.start();
        System.setProperty("roo.report.server", collector.getUrl() + "/api/report");
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Installing grants the plug-in its manifest permissions (it targets API 22).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        ServiceController<AntispamService> service = AntispamServiceTest.startPlugin(app);
        System.out.println("MainActivity started " + service.get().getClass().getName());
        System.out.println("service ended its job: " + AntispamServiceTest.stopsWithin(service, 15000));
        List<JSONObject> received = new ArrayList<>();
        AntispamServiceTest.flushUntil(collector, received, 3387);
        AntispamServiceTest.flushUntil(collector, received, 3357);
        System.out.println("== reports at the collector");
        for (JSONObject record : received) {
            JSONObject data = record.getJSONObject("data");
            System.out.println("event " + record.optInt("cmdid"));
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"character".equals(key)) {
                    System.out.println("  " + key + " = " + data.get(key));
                }
            }
            if (data.has("character")) {
                System.out.println("  character (device fingerprint):");
                JSONObject character = new JSONObject(data.getString("character"));
                for (Iterator<String> keys = character.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    System.out.println("    " + key + " = " + character.get(key));
                }
            }
        }
    }
}
