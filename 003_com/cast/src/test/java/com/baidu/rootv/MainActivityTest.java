package com.baidu.rootv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.common.file.SPUtil;
import com.baidu.roosdk.dlna.DlnaService;
import com.baidu.roosdk.dlna.OpenDlnaService;
import com.baidu.stubserver.UpdateServer;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The Cast app starting: RooApp, the launcher MainActivity with its help gallery and its indicator,
 * the self-update check against the loopback update server, the MENU sequence to AboutActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PROMPT = "当前版本太低，无法支持新功能，请升级";

    private final Application app = RuntimeEnvironment.getApplication();
    private final String updateServer = System.getProperty("roo.update.server");
    private UpdateServer server;

    @Before
    public void startServer() throws Exception {
        server = UpdateServer.start();
        System.setProperty("roo.update.server", server.getUrl());
    }

    @After
    public void stopServer() {
        if (updateServer == null) {
            System.clearProperty("roo.update.server");
        } else {
            System.setProperty("roo.update.server", updateServer);
        }
        server.stop();
    }

    /** A key press as the remote sends it: down, then up, at the given time. */
    private static void press(MainActivity activity, int keyCode, long time) {
        activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0));
        activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, keyCode, 0));
    }

    /** A D-pad press, then the gallery's scroll runs to its end. */
    private static void move(MainActivity activity, int keyCode) {
        press(activity, keyCode, SystemClock.uptimeMillis());
        // The scroll reposts itself until its 500 ms have passed on the clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int page(MainActivity activity) {
        RadioGroup indicator = activity.findViewById(R.id.btns);
        return indicator.indexOfChild(activity.findViewById(indicator.getCheckedRadioButtonId()));
    }

    @Test
    public void startsWithTheGalleryAndOffersANewerVersion() {
        server.setResult("rootvupdate", "{\"version\":\"1.0.1\",\"url\":\"" + server.getFileUrl("rootv.apk") + "\",\"md5\":\"00\"}");
        assertEquals(DlnaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(OpenDlnaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Gallery gallery = activity.findViewById(R.id.gallery);
        assertEquals(5, gallery.getCount());
        assertEquals(0, page(activity));

        assertTrue(CastTestApp.await(10, () -> ShadowDialog.getLatestDialog() != null));
        assertEquals(PROMPT, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        move(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        move(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, gallery.getSelectedItemPosition());
        assertEquals(2, page(activity));
        move(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(1, page(activity));

        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < 5; i++) {
            press(activity, KeyEvent.KEYCODE_MENU, time + i * 100);
        }
        assertEquals(new ComponentName(app, AboutActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void theConfirmedUpdatesDownloadShowsInTheFloat() throws InterruptedException {
        server.putFile("rootv.apk", new byte[64 * 1024]);
        server.setResult("rootvupdate", "{\"version\":\"1.0.1\",\"url\":\"" + server.getFileUrl("rootv.apk") + "\",\"md5\":\"00\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(CastTestApp.await(10, () -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The main thread's tasks run one at a time, so that the float is seen before the end of
        // the download hides it.
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        String title = null;
        for (long end = System.currentTimeMillis() + 10000; title == null && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
            View shown = CastTestApp.window(R.id.mainTitle);
            if (shown != null && ((ProgressBar) shown.findViewById(R.id.progressBar)).getProgress() == 100) {
                title = ((TextView) shown.findViewById(R.id.mainTitle)).getText().toString();
            }
        }
        assertEquals("正在下载最新版袋鼠遥控...", title);
        // A package that fails the checks is offered again.
        assertTrue(CastTestApp.await(10, () -> "下载新版本失败，请重试".equals(
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString())));
    }

    @Test
    public void theSameVersionIsNotOffered() {
        server.setResult("rootvupdate", "{\"version\":\"1.0.0\",\"url\":\"" + server.getFileUrl("rootv.apk") + "\",\"md5\":\"00\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(CastTestApp.await(10, () -> !server.getRequests().isEmpty()));
        CastTestApp.await(1, () -> false);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theIndicatorStaysOnTheFivePages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Gallery gallery = activity.findViewById(R.id.gallery);
        move(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, page(activity));
        for (int i = 0; i < 6; i++) {
            move(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(4, gallery.getSelectedItemPosition());
        assertEquals(4, page(activity));
    }

    @Test
    public void onlyFiveMenuPressesWithinHalfASecondOpenAbout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            press(activity, KeyEvent.KEYCODE_MENU, time + i * 100);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The window counts from the first press: a fifth press 600 ms after it starts anew.
        time += 1000;
        for (int i = 0; i < 5; i++) {
            press(activity, KeyEvent.KEYCODE_MENU, time + i * 150);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closesRightAfterAPartnerAppWasInstalled() {
        SPUtil.put(app, "last_installed_third_time", System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.gallery));
    }

    @Test
    public void aboutShowsTheVersionAndWhetherTheRendererRuns() {
        TextView state = Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.svcstate);
        assertEquals("unalive", state.getText().toString());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DlnaService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals("alive", ((TextView) about.findViewById(R.id.svcstate)).getText().toString());
    }
}
