package com.baidu.sdktrashclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import c.b.libccb.CallbackMgr;
import c.b.libccb.rsa.RSAUtil;

import com.baidu.rootv.app.Host;
import com.baidu.tvsafe.IoTSecurity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK trash scan that a host app asks for through IoTSecurity and gets back through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class SdkTrashServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        System.setProperty(RSAUtil.PROP_PUBLIC_KEY, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        System.setProperty(RSAUtil.PROP_PRIVATE_KEY, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
        // The host's result service, as IoTSecurity.onApplicationCreate(context, pkg, cls) registers it.
        CallbackMgr.addCallback(app, app.getPackageName(), SdkTrashCallbackService.class.getName());
    }

    @After
    public void tearDown() {
        System.clearProperty(RSAUtil.PROP_PUBLIC_KEY);
        System.clearProperty(RSAUtil.PROP_PRIVATE_KEY);
    }

    /** Runs the SdkTrashService that was started, as Android would. */
    private void runTrashService() {
        Intent request;
        do {
            request = shadowOf(app).getNextStartedService();
        } while (!SdkTrashService.class.getName().equals(request.getComponent().getClassName()));
        Robolectric.buildService(SdkTrashService.class, request).create().startCommand(0, 1);
    }

    @Test
    public void aHostsScanRequestIsAnsweredWithTheTrashFound() throws Exception {
        File temp = new File(Environment.getExternalStorageDirectory(), "tmp/cast.tmp");
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(new byte[4096]);
        }
        List<String> heard = new ArrayList<>();
        IoTSecurity.startScan(new TrashScanCallback() {
            @Override
            public void onBegin() {
                heard.add("begin");
            }

            @Override
            public void onScanProgress(int progress) {
            }

            @Override
            public void onScanItem(String scanItem) {
                heard.add(scanItem);
            }

            @Override
            public void onEnd() {
                heard.add("end");
            }
        });
        runTrashService();

        long end = System.currentTimeMillis() + 15000;
        while (!heard.contains("end")) {
            assertTrue("the scan ends", System.currentTimeMillis() < end);
            Intent answer = shadowOf(app).getNextStartedService();
            if (answer == null) {
                Thread.sleep(20);
            } else if (SdkTrashCallbackService.class.getName().equals(answer.getComponent().getClassName())) {
                Robolectric.buildIntentService(SdkTrashCallbackService.class, answer).create().handleIntent();
            }
        }
        assertEquals("begin", heard.get(0));
        JSONObject item = new JSONObject(heard.get(1));
        assertEquals(temp.getPath(), item.getString("filepath"));
        assertEquals(2, item.getInt("trashtype"));
        assertEquals(4096, item.getLong("size"));
        assertNull("the callback is let go at the end", SdkTrashCallbackService.scanCallback);
        assertTrue(temp.exists());
    }

    @Test
    public void aRequestNotSignedWithTheBridgeKeyStartsNothing() {
        Host.startedServices(app);
        Intent request = new Intent(app, SdkTrashService.class)
                .putExtra("com.baidu.roosdk.extra.param", "{\"op\":\"scan\"}".getBytes());
        Robolectric.buildService(SdkTrashService.class, request).create().startCommand(0, 1);

        assertFalse(SdkTrashService.scanning.get());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
