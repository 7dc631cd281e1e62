package com.baidu.libsep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.rootv.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The keep-alive of the :remote process: its service and the broadcast that restarts it. */
@RunWith(RobolectricTestRunner.class)
public class SafeEnvPerceptionReceiverTest {

    @Test
    public void theRestartBroadcastBringsBackAServiceThatIsNotAlive() {
        Application app = RuntimeEnvironment.getApplication();
        Reporter.getInstance().init(app, false, new OTAReportLib());
        shadowOf(app).declareComponentUnbindable(new ComponentName(app.getPackageName(), "com.baidu.dlna.OpenDlnaService"));
        ServiceController<SafeEnvPerceptionService> service = Robolectric.buildService(SafeEnvPerceptionService.class).create();
        assertTrue(SafeEnvPerceptionService.isAlive());
        service.destroy();
        assertFalse(SafeEnvPerceptionService.isAlive());
        Host.startedServices(app);

        // As the DLNA service's clock and the daemon process send it.
        new SafeEnvPerceptionReceiver().onReceive(app, new Intent("RESTART_CLOCK").putExtra("from", "daemon"));

        assertTrue(SafeEnvPerceptionService.isAlive());
        assertEquals(SafeEnvPerceptionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theDlnaDaemonStartsItNamingItself() {
        Application app = RuntimeEnvironment.getApplication();
        Host.startedServices(app);
        Robolectric.buildIntentService(DaemonDlnaService.class, new Intent()).create().handleIntent();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SafeEnvPerceptionService.class.getName(), started.getComponent().getClassName());
        assertEquals("DaemonDlnaService", started.getStringExtra("from"));
    }
}
