package com.baidu.roo.liboptmize.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.baidu.common.file.SPUtil;
import com.baidu.common.sys.SysUtil;
import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.ned.R;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.rootv.app.Host;
import com.baidu.tvshield.ac.TVH;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Clean and speed-up: the scan, the clean through the clean binder and the plug-in, the result. */
@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {

    private Application app;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What RooApp does in a consented run of the process that holds the clean binder.
        TVH.init(app, "YOUR_TVH_APP_ID", "YOUR_TVH_APP_KEY", 1);
        Reporter.getInstance().init(app, false, new OTAReportLib());
        Host.signed(app);
        SPUtil.put(app, "totalCleanedSize", 0L);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EvaluateActivity.ReStartScanEvent event) {
        events.add(event);
    }

    private static String text(CleanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanShowsTheTrashCleaningDeletesItAndASecondScanFindsNone() throws Exception {
        File temp = Host.write(new File(Environment.getExternalStorageDirectory(), "tmp/player.tmp"), 3000);
        File log = Host.write(new File(Environment.getExternalStorageDirectory(), "tmp/player.log"), 5000);
        File cache = Host.write(new File(app.getCacheDir(), "thumbs.bin"), 8192);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = SysUtil.getMemoryTotalSize(app) / 4;
        shadowOf(am).setMemoryInfo(memory);
        ActivityManager.RunningAppProcessInfo player = new ActivityManager.RunningAppProcessInfo(
                "com.tv.player", 4321, new String[]{"com.tv.player"});
        player.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(player));

        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).setup();
        CleanActivity activity = controller.get();
        assertEquals("内存占用：75.0%", text(activity, R.id.memUsed));
        assertTrue(text(activity, R.id.diskUsed).startsWith("空间占用："));
        View cleanButton = activity.findViewById(R.id.cleanBtn);
        Host.await("the scan ends", 15, () -> cleanButton.getVisibility() == View.VISIBLE);
        // 3000 + 5000 bytes of log and temporary files; app caches stay out of the sums from Android 6 on.
        assertEquals("7.8KB", text(activity, R.id.systemTrashSize));
        assertEquals("8KB", text(activity, R.id.mainScore) + text(activity, R.id.mainScoreUnit));
        assertEquals("垃圾和内存可清理", text(activity, R.id.scan_path));

        cleanButton.performClick();
        View result = activity.findViewById(R.id.clean_result_layout);
        Host.await("the clean ends", 15, () -> result.getVisibility() == View.VISIBLE);
        assertFalse(temp.exists());
        assertFalse(log.exists());
        assertFalse(cache.exists());
        assertEquals("为您释放7.8KB空间，已累计清理7.8KB", text(activity, R.id.diskWording));
        assertEquals("the background app is stopped", "com.tv.player", shadowOf(am).getBackgroundPackage());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clean_scan_layout).getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("closing asks the home screen to scan again", 1, events.size());
        controller.pause().stop().destroy();

        CleanActivity again = Robolectric.buildActivity(CleanActivity.class).setup().get();
        View noTrash = again.findViewById(R.id.noTrashLayout);
        Host.await("the second scan ends with nothing to clean", 15, () -> noTrash.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.clean_scan_layout).getVisibility());
    }

    @Test
    public void backDuringTheScanAsksAgainThenCancelsAndLeaves() {
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再次点击返回键，将退出清理加速", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, events.size());
    }
}
