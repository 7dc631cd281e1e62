package com.baidu.clean.autoclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.common.file.SPUtil;
import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.ned.R;
import com.baidu.tvshield.ac.TVH;
import com.baidu.rootv.app.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The auto clean that the periodic memory and disk check starts. */
@RunWith(RobolectricTestRunner.class)
public class AutoCleanServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What RooApp does in a consented run of the :net process, where the service runs.
        TVH.init(app, "YOUR_TVH_APP_ID", "YOUR_TVH_APP_KEY", 1);
        Reporter.getInstance().init(app, false, new OTAReportLib());
    }

    private List<View> shownViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ServiceController<AutoCleanService> start(boolean mem) {
        Intent intent = new Intent(app, AutoCleanService.class).putExtra("mem", mem);
        return Robolectric.buildService(AutoCleanService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void lowMemoryCleansTheTrashShowsWhatWasFreedAndStops() throws Exception {
        File temp = new File(Environment.getExternalStorageDirectory(), "cache/update.tmp");
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        ServiceController<AutoCleanService> controller = start(true);

        Host.await("the result shows", 15, () -> !shownViews().isEmpty());
        View toast = shownViews().get(0);
        assertEquals("检测到电视运行卡顿，已为您自动优化电视", ((TextView) toast.findViewById(R.id.mainTitle)).getText().toString());
        assertEquals("已清理垃圾：3.0MB", ((TextView) toast.findViewById(R.id.trashSize)).getText().toString());
        assertEquals(View.GONE, toast.findViewById(R.id.memSize).getVisibility());
        assertFalse(temp.exists());
        assertTrue(SPUtil.get(app, "lastCleanToastShowTime", 0L) > 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("the service stops 5 s after the result", shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void nothingToCleanStopsWithoutAToast() throws Exception {
        ServiceController<AutoCleanService> controller = start(false);

        Host.await("the service stops", 15, () -> shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shownViews().isEmpty());
    }
}
