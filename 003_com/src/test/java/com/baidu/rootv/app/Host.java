package com.baidu.rootv.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.content.pm.Signature;
import android.os.Process;

import c.b.libccb.DefaultResultService;
import c.b.libccb.inner.AbstractResultService;
import c.b.libccb.model.NedResult;
import c.b.libccb.rsa.RSAUtil;

import com.baidu.common.Utility;
import com.baidu.common.file.SPUtil;
import com.baidu.fixdns.DnsProtectWrapperApp;
import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.libarpfirewall.ArpFirewallBase;
import com.baidu.libarpfirewall.appwapper.ArpFirewallAppHelper;
import com.baidu.libavp.core.AvpProcessService;
import com.baidu.ned.DnsCheckEntry;
import com.baidu.ned.NetEnvIntentService;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.tvsafe.IoTSecurity;
import com.baidu.tvshield.ac.TVH;
import com.baidu.wrapper.NetEnvDetectCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does for the tests what Android does for the app and Robolectric does not: a bound service is
 * created and its own binder handed to the client, binding a service that the app does not hold
 * fails, and started services are created and handed their intents.
 */
public final class Host {

    private Host() {
    }

    /** Creates the service and hands its onBind binder to every bindService for it. */
    public static <T extends Service> T bindable(Application app, Class<T> service) {
        T created = Robolectric.buildService(service).create().get();
        ComponentName name = new ComponentName(app, service);
        shadowOf(app).setComponentNameAndServiceForBindService(name, created.onBind(new Intent().setComponent(name)));
        return created;
    }

    /**
     * Robolectric keeps the app's static state from one test to the next, where Android starts a
     * new process: forgets what the earlier tests left in the statics that the home screen, the
     * detection and the DNS and ARP protection read (preferences of the old app, the first-run
     * flag, the scan items and the last detection result, the plug-ins that TVH loaded with the
     * old app, the detection core) and their once-per-process starts. Call it first in a test.
     */
    public static void newProcess() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        synchronized (TVH.class) {
            ((Map<?, ?>) get(TVH.class, "PLUGINS")).clear();
        }
        TVH.init(app, "", "", 1);
        set(NetEnvDetectCore.class, null, "instance", null);
        ((AtomicBoolean) get(Class.forName("com.baidu.tvsafe.dnsprotection.DnsProtectionManager"), "initGuard")).set(false);
        set(DnsProtectWrapperApp.class, DnsProtectWrapperApp.getInstance(), "initialized", false);
        set(ArpFirewallBase.class, null, "inited", false);
        set(ArpFirewallAppHelper.class, null, "inited", false);
        endProcess();
        EvaluateActivity.isFirstPermitted = !SPUtil.get(app, "popup_privacy", false);
        TaskContainer.instance.clearScanner();
        DnsCheckEntry.resultJson = null;
    }

    /**
     * Lets the next test's app read its own preferences rather than this one's. Call it last in a
     * test that stores any.
     */
    public static void endProcess() {
        SPUtil.interProcessStorage = null;
    }

    /**
     * Makes the app one whose user agreed to the privacy terms on an earlier run: what the consent
     * stores, then what RooApp.onCreate does in a consented run, in its order.
     */
    public static void consented(Application app) {
        SPUtil.put(app, "popup_privacy", true);
        EvaluateActivity.isFirstPermitted = false;
        IoTSecurity.onApplicationCreate(app, app.getPackageName(), "");
        Utility.init(app);
        Reporter.getInstance().init(app, false, new OTAReportLib());
    }

    /**
     * Gives the bridge between the SDK callers and the app (c.b.libccb) a new RSA key pair, as the
     * settings c.b.libccb.rsa.publicKey and privateKey (the code holds none), or takes it away.
     */
    public static void bridgeKeys(boolean given) throws GeneralSecurityException {
        if (!given) {
            System.clearProperty(RSAUtil.PROP_PUBLIC_KEY);
            System.clearProperty(RSAUtil.PROP_PRIVATE_KEY);
        } else {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            System.setProperty(RSAUtil.PROP_PUBLIC_KEY, Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
            System.setProperty(RSAUtil.PROP_PRIVATE_KEY, Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        }
    }

    /**
     * Gives the app its signing certificate and names it as the owner of this process's uid, as
     * Android does; the binders that check their caller's signature then accept the app.
     */
    public static void signed(Application app) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082017d30820126a003020102")};
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
    }

    /** The services started since the last call (or since the app started), by class name. */
    public static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * The :net process's Wi-Fi and DNS result, sent as NetEnvDetectService sends it: safe, or a
     * hijacked DNS on a Wi-Fi without password.
     */
    public static void netResult(Application app, boolean safe) {
        NedResult result = new NedResult();
        result.isNetOnline = true;
        result.isNotFakeDNS = safe;
        result.isNotFakeWifi = true;
        result.isWifiArpSafe = true;
        result.isWifiEncryption = safe;
        result.isWifiSSLSafe = true;
        Intent intent = new Intent(app, NetEnvIntentService.class).putExtra("netEnvRet", result.toString());
        Robolectric.buildIntentService(NetEnvIntentService.class, intent).create().startCommand(0, 1);
    }

    /** The services that the home screen binds. */
    public static void bindAppServices(Application app) {
        bindable(app, AvpProcessService.class);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app.getPackageName(), "com.baidu.dlna.OpenDlnaService"));
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until done holds, for at most
     * seconds; returns whether it holds.
     */
    public static boolean await(int seconds, BooleanSupplier done) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the main looper until done holds, sleeping 50 ms between runs; fails, naming what it
     * waited for, after seconds.
     */
    public static void await(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * One of the test APKs: "aapt package -M AndroidManifest.xml -I framework-res.apk -F fraud.apk"
     * over a manifest that holds only the package (com.example.fraud, com.example.notes) and the
     * application label (Fraud, Notes).
     */
    public static byte[] apk(String name) throws IOException {
        try (InputStream in = Host.class.getResourceAsStream("/apk/" + name)) {
            return in.readAllBytes();
        }
    }

    /** The hex MD5 of that test APK, as the cloud scan is asked for it. */
    public static String md5(String apk) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk(apk))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Installs that test APK, copied to the app's files, as the package pkg with this label that
     * was granted these permissions.
     */
    public static void install(Application app, String pkg, String label, String apk, String... granted) throws IOException {
        File file = new File(app.getFilesDir(), apk);
        Files.write(file.toPath(), apk(apk));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = file.getAbsolutePath();
        info.applicationInfo.publicSourceDir = file.getAbsolutePath();
        if (granted.length > 0) {
            info.requestedPermissions = granted;
            info.requestedPermissionsFlags = new int[granted.length];
            Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Writes size zero bytes to file, making its folders; returns file. */
    public static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Does what Android does for the services that the app starts, until done holds or seconds
     * pass: each start of one of these services creates it and hands it the intent (an
     * IntentService works it off on its own thread); starts of other services are dropped.
     * Returns whether done holds.
     */
    @SafeVarargs
    public static boolean runServices(Application app, int seconds, BooleanSupplier done,
                                      Class<? extends Service>... services) {
        return await(seconds, () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                for (Class<? extends Service> service : services) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                        Robolectric.buildService(service, intent).create().startCommand(0, 1);
                    }
                }
            }
            return done.getAsBoolean();
        });
    }

    /**
     * Runs these services as runServices does until the bridge starts an SDK caller's result
     * service (c.b.libccb.DefaultResultService, which the caller registered) with a message of
     * this type; returns the message's list, or null after ten seconds.
     */
    @SafeVarargs
    public static JSONArray callerGets(Application app, int type, Class<? extends Service>... services) {
        final JSONArray[] entry = new JSONArray[1];
        await(10, () -> {
            Intent intent;
            while (entry[0] == null && (intent = shadowOf(app).getNextStartedService()) != null) {
                String started = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
                if (started.equals(DefaultResultService.class.getName())) {
                    entry[0] = bridgeMessage(intent, type);
                }
                for (Class<? extends Service> service : services) {
                    if (started.equals(service.getName())) {
                        Robolectric.buildService(service, intent).create().startCommand(0, 1);
                    }
                }
            }
            return entry[0] != null;
        });
        return entry[0];
    }

    /** The list of the bridge message of this type in the intent, or null for another type. */
    private static JSONArray bridgeMessage(Intent intent, int type) {
        try {
            JSONObject message = new JSONObject(new String(RSAUtil.decryptByPrivateKey(
                    intent.getByteArrayExtra(AbstractResultService.RESULT_PARAM), RSAUtil.getPrivateKey())));
            return message.getInt("type") == type ? message.getJSONArray("list") : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> owner, Object object, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }
}
