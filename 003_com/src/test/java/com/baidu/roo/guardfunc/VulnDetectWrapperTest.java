package com.baidu.roo.guardfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.baidu.common.file.SharedPreferenceUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Java vulnerability scan over the device's real files: the WebView checks read the version of
 * the WebView package where the system keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class VulnDetectWrapperTest {

    private static final File WEBVIEW = new File("/system/app/webview/webview.apk");

    private final File createdRoot = firstMissing(WEBVIEW);

    private static File firstMissing(File file) {
        File missing = null;
        for (File f = file.getParentFile(); f != null && !f.exists(); f = f.getParentFile()) {
            missing = f;
        }
        return missing;
    }

    /** Writes a WebView package with the given versionName, made by aapt as the build makes the app's. */
    private static void installWebView(String versionName) throws Exception {
        WEBVIEW.getParentFile().mkdirs();
        File manifest = new File(Files.createTempDirectory("webview").toFile(), "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.android.webview\"/>").getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "--version-name", versionName,
                "-F", WEBVIEW.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        manifest.delete();
        manifest.getParentFile().delete();
    }

    /** Held here: the scan keeps its callback only weakly. */
    private static FuncCallback callback;

    private static List<VulnDetectWrapper.Item> scan() throws InterruptedException {
        final CountDownLatch end = new CountDownLatch(1);
        final Object[] results = new Object[1];
        callback = new FuncCallback() {
            @Override
            public void onError(int errCode) {
            }

            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress(int completed, int total, VulnDetectWrapper.Item item) {
            }

            @Override
            public void onEnd(List<VulnDetectWrapper.Item> result) {
                results[0] = result;
                end.countDown();
            }
        };
        VulnDetectWrapper.init(RuntimeEnvironment.getApplication());
        VulnDetectWrapper.scan(callback, false, true);
        end.await(30, TimeUnit.SECONDS);
        @SuppressWarnings("unchecked")
        List<VulnDetectWrapper.Item> items = (List<VulnDetectWrapper.Item>) results[0];
        assertNotNull("the scan ends", items);
        return items;
    }

    private static int resultOf(List<VulnDetectWrapper.Item> items, String cve) {
        for (VulnDetectWrapper.Item item : items) {
            if (cve.equals(item.getCve())) {
                return item.getResult();
            }
        }
        throw new AssertionError(cve + " not reported");
    }

    @After
    public void removeWebView() {
        WEBVIEW.delete();
        if (createdRoot != null) {
            for (File f = WEBVIEW.getParentFile(); f != null && !f.equals(createdRoot.getParentFile()); f = f.getParentFile()) {
                f.delete();
            }
        }
    }

    @Test
    public void oldWebViewIsVulnerableAndCurrentOneFixedWithEveryCheckCounted() throws Exception {
        SharedPreferenceUtil.INSTANCE.init(RuntimeEnvironment.getApplication());
        installWebView("48.0.2564.106");
        List<VulnDetectWrapper.Item> old = scan();
        assertEquals(VulnDetectWrapper.Item.RET_VULNERABLE, resultOf(old, "CVE-2016-1646"));
        assertEquals(35, old.size());

        // A versionName with more parts than the checked one is still compared, not an abort.
        installWebView("49.0.2623.108.1");
        List<VulnDetectWrapper.Item> current = scan();
        assertEquals(VulnDetectWrapper.Item.RET_FIXED, resultOf(current, "CVE-2016-1646"));
        assertEquals(35, current.size());
    }
}
