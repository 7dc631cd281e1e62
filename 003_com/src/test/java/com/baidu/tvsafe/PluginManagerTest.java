package com.baidu.tvsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import c.b.libccb.DefaultResultService;

import com.baidu.rootv.app.SignedApk;
import com.baidu.stubserver.PluginServer;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

/**
 * The plug-in host in the app's :remote process: the list from the plug-in server (a loopback
 * replacement, setting roo.ota.server), the downloads and their MD5 and signature checks. The
 * plug-in state is process-wide, so this class runs in a sandbox of its own (instrumentedPackages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.tvsafe")
public class PluginManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String plugin(String pkg, String url, String md5) {
        return "<plugin name=\"" + pkg + "\" version=\"1.0.0.5\" pkgname=\"" + pkg + "\">"
                + "<download url=\"" + url + "\" md5=\"" + md5 + "\"/>"
                + "<entity type=\"service\" cls=\"" + pkg + ".MainService\" autoStart=\"true\"/></plugin>";
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void listedPluginsFailingTheMd5OrTheMakersSignatureAreNotInstalledNorStarted() throws Exception {
        // The bridge's key pair (the code holds none).
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        java.security.KeyPair pair = generator.generateKeyPair();
        String publicKey = System.setProperty("c.b.libccb.rsa.publicKey", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        String privateKey = System.setProperty("c.b.libccb.rsa.privateKey", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        PluginServer server = PluginServer.start();
        String setting = System.setProperty("roo.ota.server", server.getUrl());
        try {
            File foreign = SignedApk.make(app, Files.createTempDirectory("plugin").toFile(), "other");
            String md5 = PluginManager.getFileMd5(foreign);
            server.setList("<plugins>"
                    + plugin("com.baidu.avpplugin", server.addFile("avp.apk", foreign),
                            (md5.charAt(0) == '0' ? "1" : "0") + md5.substring(1))
                    + plugin("com.baidu.libdnsprotection", server.addFile("dns.apk", foreign), md5)
                    + "</plugins>");
            File avp = new File(app.getFilesDir(), "plugin/com.baidu.avpplugin.apk");
            File dns = new File(app.getFilesDir(), "plugin/com.baidu.libdnsprotection.apk");
            SignedApk.parsesAt(app, foreign, dns.getPath());

            // What RooApp does in the :remote process of a consented run.
            ShadowProcess.setProcessName(app.getPackageName() + ":remote");
            ShadowApplication.setProcessName(app.getPackageName() + ":remote");
            IoTSecurity.attachBaseContext(app);
            IoTSecurity.permitUserPolicy();
            IoTSecurity.onApplicationCreate(app, app.getPackageName(), DefaultResultService.class.getName());

            long end = System.currentTimeMillis() + 20000;
            while (server.getRequests().stream().filter(r -> r.startsWith("GET /files/")).count() < 2
                    || PluginManager.pendingDownloads.get() != 0) {
                assertTrue("downloads: " + server.getRequests(), System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();

            List<String> requests = server.getRequests();
            assertTrue(requests.get(0), requests.get(0).startsWith("GET /plugins?pkg=" + app.getPackageName() + "&channel="));
            assertFalse("MD5 mismatch: deleted", avp.exists());
            assertEquals(md5, PluginManager.getFileMd5(dns));
            assertTrue("neither is installed", RePlugin.getPluginInfoList().isEmpty());
            List<Intent> started = shadowOf(app).getAllStartedServices();
            assertTrue("the caller is told the plug-ins are initialized", started.stream().anyMatch(
                    i -> i.getComponent().getClassName().equals(DefaultResultService.class.getName())));
            for (Intent intent : started) {
                assertFalse(intent.toString(), intent.getComponent().getPackageName().startsWith("com.baidu.avpplugin"));
                assertFalse(intent.toString(), intent.getComponent().getPackageName().startsWith("com.baidu.libdns"));
            }
        } finally {
            server.stop();
            System.setProperty("roo.ota.server", setting);
            restore("c.b.libccb.rsa.publicKey", publicKey);
            restore("c.b.libccb.rsa.privateKey", privateKey);
        }
    }
}
