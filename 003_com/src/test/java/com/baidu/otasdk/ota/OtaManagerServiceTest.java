package com.baidu.otasdk.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.common.ChannelUtil;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.roo.liboptmize.update.AppUpdateIntentService;
import com.baidu.roo.liboptmize.update.UpdateReceiver;
import com.baidu.rootv.app.Host;
import com.baidu.rootv.app.SignedApk;
import com.baidu.stubserver.OtaServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Self-update: the home screen starts OtaManagerService, whose agent asks the OTA server (a loopback
 * replacement), downloads and checks the package and broadcasts the result to UpdateReceiver, which
 * hands a package of this app with this app's signature to the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaManagerServiceTest {

    private static final String CURRENT = "3.11.3.0";
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pid = UpdateReceiver.getUpdateProductId();
    private OtaServer server;
    private String serverSetting;
    private File release;

    @Before
    public void setUp() throws Exception {
        OtaManagerService.setIsKilled(false);
        server = OtaServer.start();
        serverSetting = System.setProperty("roo.ota.plugin.server", server.getUrl());
        // The manifest names no version; the installed app is taken to be CURRENT.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = CURRENT;
        release = SignedApk.make(app, Files.createTempDirectory("ota").toFile(), "maker");
        SignedApk.appSignedAs(app, release);
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty("roo.ota.plugin.server", serverSetting);
    }

    /**
     * Opens the home screen (agreeing to the consent where this run is the first), then runs what
     * RooApp and Android do in the :otasdk process.
     */
    private void startHomeAndOtaService() {
        Host.bindAppServices(app);
        Robolectric.buildActivity(EvaluateActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null) {
            consent.findViewById(R.id.btn_agree).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        ShadowApplication.setProcessName(app.getPackageName() + ":otasdk");
        OtaSdkInit.INSTANCE.attachBaseContext(app);
        OtaManagerService.setIsKilled(false);
        UpdateReceiver.init(ChannelUtil.getChannel(app));
        OtaSdkInit.INSTANCE.onCreate(app);
        OtaSdkInit.INSTANCE.configProduct(pid, UpdateReceiver.getUpdatePidPass(), ChannelUtil.getChannel(app));
        ShadowApplication.setProcessName(app.getPackageName());

        Intent start = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(OtaManagerService.class.getName())) {
                start = intent;
            }
        }
        assertNotNull("the home screen starts the OTA service", start);
        Robolectric.buildService(OtaManagerService.class, start).create().startCommand(0, 1);
    }

    /** The result that OtaManagerService broadcast, or null. */
    private Bundle result() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Constants.DAISHU_RESULT_BROADCAST_ACTION.equals(intent.getAction())) {
                return intent.getBundleExtra(Constants.DAISHU_RESULT_BUNDLE);
            }
        }
        return null;
    }

    private Intent updateService() {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(AppUpdateIntentService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    private File download(String version) {
        return new File(new File(app.getFilesDir(), pid), "update_" + version + ".apk");
    }

    @Test
    public void newerVersionIsDownloadedCheckedOfferedAndInstalled() throws Exception {
        server.putVersion(pid, "3.12.0.0", release);
        File downloaded = download("3.12.0.0");
        SignedApk.parsesAt(app, release, downloaded.getPath());

        startHomeAndOtaService();
        Host.await("the update service", 20, () -> updateService() != null);

        assertTrue(server.getChecks().get(0), server.getChecks().get(0).contains("version=" + CURRENT));
        assertEquals(0, result().getInt(Constants.DAISHU_RESULT_BUNDLE_CODE));
        assertEquals(downloaded.getPath(), updateService().getStringExtra(UpdateReceiver.DAISHU_RESULT_BUNDLE_PATH));
        assertTrue(downloaded.isFile());
        Robolectric.buildIntentService(AppUpdateIntentService.class, updateService()).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the update dialog shows", dialog);
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertEquals(downloaded.getPath(), install.getData().getPath());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        server.putVersion(pid, CURRENT, release);

        startHomeAndOtaService();
        Host.await("the result", 20, () -> result() != null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, result().getInt(Constants.DAISHU_RESULT_BUNDLE_CODE));
        assertNull(updateService());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadFailingItsCheckIsDeletedAndNotOffered() throws Exception {
        server.putVersion(pid, "3.12.0.0", release);
        SignedApk.parsesAt(app, release, download("3.12.0.0").getPath());
        try (FileOutputStream out = new FileOutputStream(release, true)) {
            out.write(0);
        }

        startHomeAndOtaService();
        Host.await("the result", 20, () -> result() != null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, result().getInt(Constants.DAISHU_RESULT_BUNDLE_CODE));
        assertFalse(download("3.12.0.0").exists());
        assertNull(updateService());
    }
}
