package com.baidu.tvshield.x49;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import com.baidu.sec.mobileid.MobileId;
import com.baidu.stubserver.LorlebexServer;
import com.baidu.tvshield.ac.Callback;
import com.baidu.tvshield.ac.TVH;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The x49 engine plug-in as its host calls it, by id through TVH, against the scan server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EngineImplTest {

    private static LorlebexServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LorlebexServer.start();
        System.setProperty(LorlebexServer.PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Collects what the plug-in reports to its host. */
    static class Recorder extends Callback {
        final CountDownLatch done = new CountDownLatch(1);
        final List<JSONObject> progress = new ArrayList<>();
        Object[] end;
        Object[] error;

        @Override
        public Object onProgress1(Object... args) {
            progress.add((JSONObject) args[2]);
            return null;
        }

        @Override
        public Object onEnd(Object... args) {
            end = args;
            done.countDown();
            return null;
        }

        @Override
        public Object onError(Object... args) {
            error = args;
            done.countDown();
            return null;
        }

        /** Package name to score, from the scan's end. */
        String verdicts() throws Exception {
            assertNotNull("the scan ends: error " + Arrays.toString(error), end);
            JSONArray results = (JSONArray) end[0];
            List<String> flagged = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject r = results.getJSONObject(i);
                flagged.add(r.optString("packagename") + "=" + r.optInt("score"));
            }
            java.util.Collections.sort(flagged);
            return flagged.toString();
        }
    }

    private static void run(String... command) throws Exception {
        assertEquals(String.join(" ", command), 0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** A real APK, made by aapt as the build makes the apps'. */
    private static File apk(File dir, String pkg) throws Exception {
        File src = Files.createTempDirectory("apk").toFile();
        File manifest = new File(src, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\"/>").getBytes(StandardCharsets.UTF_8));
        File out = new File(dir, pkg + ".apk");
        run("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "--version-code", "1", "-F", out.getPath());
        return out;
    }

    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Installs the package, and lets the package manager read the file as its archive. */
    private static void install(Context context, String pkg, File file) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.versionCode = 1;
        info.signatures = new Signature[]{new Signature("30820128")};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = file.getAbsolutePath();
        info.applicationInfo.publicSourceDir = file.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
    }

    @Test
    public void quickAndFolderScansReportExactlyTheListedVirus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TVH.init(app, "id", "key", 1);
        assertTrue(TVH.isInitSuc(100088));
        assertEquals(Boolean.TRUE, TVH.tvinvokeSync(100088, "init", new Class[]{int.class, boolean.class}, 100088, false));

        File apps = new File(app.getCacheDir(), "apps");
        apps.mkdirs();
        File good = apk(apps, "com.example.good");
        File bad = apk(apps, "com.example.bad");
        install(app, "com.example.good", good);
        install(app, "com.example.bad", bad);
        server.addVirus(md5(bad), "Android.Trojan.Test", 8);

        // init builds the scan client on its own thread; a scan asked for before that ends unanswered.
        Recorder quick = new Recorder();
        for (int i = 0; i < 20 && quick.end == null && quick.error == null; i++) {
            quick = new Recorder();
            TVH.tvinvoke(100088, "startQuickScan", quick);
            quick.done.await(1, TimeUnit.SECONDS);
        }
        assertTrue(quick.verdicts(), quick.verdicts().contains("com.example.bad=8"));
        assertTrue(quick.verdicts(), quick.verdicts().contains("com.example.good=1"));

        Recorder folder = new Recorder();
        TVH.tvinvoke(100088, "startFolderScan", folder, new Class[]{List.class, Callback.class},
                Arrays.asList(apps.getAbsolutePath()), folder);
        folder.done.await(20, TimeUnit.SECONDS);
        assertEquals("[com.example.bad=8, com.example.good=1]", folder.verdicts());
    }

    @Test
    public void mobileIdReadsTheDeviceIdOnlyWithThePermission() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("", MobileId.getDefaultDeviceId(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860123456789012");
        assertEquals("860123456789012", MobileId.getDefaultDeviceId(app));
    }
}
