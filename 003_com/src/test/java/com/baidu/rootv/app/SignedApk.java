package com.baidu.rootv.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Release packages of this app for the update tests: a copy of the app's own package (its sourceDir)
 * signed with jarsigner under a key of its own. Robolectric's PackageManager parses such an APK but
 * cannot check its signature inside the JVM, so {@link #parsesAt} hands it what the platform's
 * parser gives: the real parse of the file, with the signer that the JDK verifies in it.
 */
public final class SignedApk {

    private SignedApk() {
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command));
        }
    }

    /** The app's package, signed by signer (a key made for it in dir), as dir/signer.apk. */
    public static File make(Application app, File dir, String signer) throws Exception {
        String bin = System.getProperty("java.home") + "/bin/";
        File apk = new File(dir, signer + ".apk");
        File keys = new File(dir, signer + ".p12");
        Files.copy(new File(app.getApplicationInfo().sourceDir).toPath(), apk.toPath());
        run(bin + "keytool", "-genkeypair", "-keystore", keys.getPath(), "-storepass", "secret", "-alias", signer,
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + signer, "-validity", "365");
        run(bin + "jarsigner", "-keystore", keys.getPath(), "-storepass", "secret", apk.getPath(), signer);
        return apk;
    }

    /** The signer of apk, as the JDK verifies it. */
    public static Signature signerOf(File apk) throws Exception {
        try (JarFile jar = new JarFile(apk, true)) {
            byte[] buffer = new byte[8192];
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // reading the entry verifies it
                    }
                }
                Certificate[] certificates = entry.getCertificates();
                if (!entry.getName().startsWith("META-INF/") && certificates != null) {
                    return new Signature(certificates[0].getEncoded());
                }
            }
        }
        throw new IllegalStateException("unsigned " + apk);
    }

    /** getPackageArchiveInfo(path) answers what the platform reads from apk. */
    public static void parsesAt(Application app, File apk, String path) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        info.signatures = new Signature[]{signerOf(apk)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, info);
    }

    /** The installed app is signed as apk is. */
    public static void appSignedAs(Application app, File apk) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{signerOf(apk)};
    }
}
