package com.baidu.roo.guardfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import c.b.libccb.CallbackMgr;
import c.b.libccb.DefaultResultService;

import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.rootv.app.Host;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The vulnerability scan as the plug-in service that an SDK caller starts: its results reach the caller on the bridge. */
@RunWith(RobolectricTestRunner.class)
public class SvcServiceTest {

    @After
    public void dropKeys() throws Exception {
        Host.bridgeKeys(false);
    }

    @Test
    public void theServiceScansAndPostsEveryCheckToTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.INSTANCE.init(app);
        Host.bridgeKeys(true);
        CallbackMgr.addCallback(app, app.getPackageName(), DefaultResultService.class.getName());

        ServiceController<SvcService> service = Robolectric.buildService(SvcService.class).create().startCommand(0, 1);

        // The 35 checks read the device's files and run shell commands: up to half a minute on a busy machine.
        JSONArray vulns = null;
        for (int i = 0; i < 3 && vulns == null; i++) {
            vulns = Host.callerGets(app, 2);
        }
        assertNotNull("the caller gets the scan's results", vulns);
        assertEquals(35, vulns.length());
        service.destroy();
    }
}
