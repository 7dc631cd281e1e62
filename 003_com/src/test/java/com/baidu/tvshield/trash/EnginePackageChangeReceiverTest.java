package com.baidu.tvshield.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.baidu.rootv.app.Host;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trash engine's package watch: a removed app's cache goes with it. */
@RunWith(RobolectricTestRunner.class)
public class EnginePackageChangeReceiverTest {

    @Test
    public void aRemovedAppsCacheIsCleanedAndAReplacedOnesStays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File removed = new File(Environment.getExternalStorageDirectory(), "Android/data/com.tv.game/cache/level.bin");
        File replaced = new File(Environment.getExternalStorageDirectory(), "Android/data/com.tv.video/cache/clip.bin");
        for (File file : new File[]{removed, replaced}) {
            file.getParentFile().mkdirs();
            new FileOutputStream(file).close();
        }

        Host.startedServices(app);
        for (Intent change : new Intent[]{
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.tv.game")),
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.tv.video")).putExtra(Intent.EXTRA_REPLACING, true)}) {
            new EnginePackageChangeReceiver().onReceive(app, change);
            Intent request = shadowOf(app).getNextStartedService();
            assertEquals(EngineIntentService.class.getName(), request.getComponent().getClassName());
            Robolectric.buildIntentService(EngineIntentService.class, request).create().handleIntent();
        }

        assertFalse(removed.exists());
        assertTrue("the cache folder itself stays", removed.getParentFile().isDirectory());
        assertTrue("an update keeps the cache", replaced.exists());
    }
}
