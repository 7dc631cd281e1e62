package com.baidu.roo.liboptmize.settingdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.clean.autoclean.AutoCleanService;
import com.baidu.common.file.SPUtil;
import com.baidu.common.sys.SysUtil;
import com.baidu.fixdns.DnsFixCallMainToRemote;
import com.baidu.libarpfirewall.MethodUtil;
import com.baidu.libarpfirewall.appwapper.ArpFixMainToNetIntentService;
import com.baidu.libsep.SafeEnvPerceptionService;
import com.baidu.roo.liboptmize.R;
import com.baidu.rootv.app.Host;
import com.baidu.tvsafe.dnsprotection.DnsProtectionMethod;
import com.baidu.wrapper.TvShiledWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen, its toggles and the information screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static int iconOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the screen that the click started, as Android would, and returns it. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs body on a ROM with or without the DNS and ARP fixes (/system/bin/xdns,
     * /system/bin/arpfirewall), which the app looks for once per process when the classes load. On
     * the JVM the system class loader holds the app's SafeHttp, which reads as the framework's.
     */
    private static void onRom(boolean fixes, Runnable body) throws Exception {
        Object dns = DnsProtectionMethod.getMethod();
        Object arp = MethodUtil.isSystemFixArp() ? MethodUtil.Method.ARPFIREWALL : MethodUtil.Method.UNKNOW;
        setStatic(DnsProtectionMethod.class, "method", fixes ? DnsProtectionMethod.Method.XDNS : DnsProtectionMethod.Method.SAFEHTTP_APP);
        setStatic(MethodUtil.class, "currentMethod", fixes ? MethodUtil.Method.ARPFIREWALL : MethodUtil.Method.UNKNOW);
        try {
            body.run();
        } finally {
            setStatic(DnsProtectionMethod.class, "method", dns);
            setStatic(MethodUtil.class, "currentMethod", arp);
        }
    }

    @Test
    public void withoutSystemFixesTheAppViewTogglesAutoCleanAndOpensTheInformationScreens() throws Exception {
        onRom(false, this::withoutSystemFixes);
    }

    private void withoutSystemFixes() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View view = activity.findViewById(R.id.toc_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tob_view).getVisibility());
        assertEquals(R.mipmap.btwcard1, iconOf(view, R.id.iv_auto_clean_status));

        view.findViewById(R.id.ll_autoclean).performClick();
        assertFalse(SPUtil.get(app, "auto_clean", true));
        View reopened = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.toc_view);
        assertEquals("the stored value is read back", R.mipmap.btwcard2, iconOf(reopened, R.id.iv_auto_clean_status));
        reopened.findViewById(R.id.ll_autoclean).performClick();
        assertTrue(SPUtil.get(app, "auto_clean", false));

        view.findViewById(R.id.ll_about).performClick();
        assertEquals("v3.11.3", text(follow(activity, AboutActivity.class), R.id.tv_version));
        view.findViewById(R.id.ll_privacy).performClick();
        assertEquals(app.getString(R.string.private_2), text(follow(activity, PrivacyActivity.class), R.id.tv_privacy_content));
        view.findViewById(R.id.ll_service).performClick();
        assertEquals(app.getString(R.string.private_1), text(follow(activity, ServicesActivity.class), R.id.tv_services_content));
        view.findViewById(R.id.ll_user_feedback).performClick();
        follow(activity, FeedbackActivity.class);
    }

    @Test
    public void onARomWithDnsAndArpFixesTurningThemOffStopsThem() throws Exception {
        onRom(true, this::withSystemFixes);
    }

    private void withSystemFixes() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View view = activity.findViewById(R.id.tob_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toc_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_privacy_2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_privacy_1).getVisibility());

        Host.startedServices(app);
        view.findViewById(R.id.ll_autofixdns).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("shutDownDnsTag");
        assertTrue("turning the DNS fix off asks first", SPUtil.get(app, "auto_fix_dns", true));
        confirm.getDialog().findViewById(R.id.sure_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SPUtil.get(app, "auto_fix_dns", true));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(DnsFixCallMainToRemote.class.getName(), stop.getComponent().getClassName());
        assertEquals(DnsFixCallMainToRemote.STOP_FIX_DNS, stop.getStringExtra(DnsFixCallMainToRemote.OPERATE));
        assertEquals(R.mipmap.btwcard2, iconOf(view, R.id.iv_auto_fix_dns));

        view.findViewById(R.id.ll_autofixarp).performClick();
        assertFalse(SPUtil.get(app, "auto_start_arpfw", true));
        assertEquals(Collections.singletonList(ArpFixMainToNetIntentService.class.getName()), Host.startedServices(app));
        view.findViewById(R.id.ll_autofixarp).performClick();
        assertTrue(SPUtil.get(app, "auto_start_arpfw", false));
        assertTrue("turning it on stops nothing", Host.startedServices(app).isEmpty());
    }

    private static boolean press(Activity activity, long time) {
        activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
        activity.dispatchKeyEvent(new KeyEvent(time, time + 20, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0));
        return shadowOf(activity).peekNextStartedActivity() != null;
    }

    @Test
    public void fiveQuickMenuPressesOpenTheStateScreenWithTheRunningServices() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            assertFalse("press " + (i + 1), press(activity, 1000 + i * 100));
        }
        assertFalse("a fifth press 600 ms after the first starts a new count", press(activity, 1600));
        for (int i = 1; i < 4; i++) {
            assertFalse(press(activity, 1600 + i * 100));
        }
        assertTrue(press(activity, 2000));

        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : new String[]{SafeEnvPerceptionService.class.getName(), "com.android.tv.Launcher"}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName("x", name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        StateActivity state = follow(activity, StateActivity.class);
        ListView list = state.findViewById(R.id.svclist);
        assertEquals("only the app's own services", 1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(SafeEnvPerceptionService.class.getName(), ((TextView) row.findViewById(R.id.svsname)).getText().toString());
    }

    @Test
    public void withAutoCleanOnTheMemoryCheckStartsTheAutoClean() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = SysUtil.getMemoryTotalSize(app) / 10;
        shadowOf(am).setMemoryInfo(memory);
        ActivityManager.RunningAppProcessInfo net = new ActivityManager.RunningAppProcessInfo();
        net.processName = app.getPackageName() + ":net";
        shadowOf(am).setProcesses(Collections.singletonList(net));
        // Auto clean on, and no auto clean in the last three days.
        SPUtil.put(app, "auto_clean", true);
        SPUtil.put(app, "lastCleanToastShowTime", 0L);

        // What NetEnvDetectService does when the :net process creates it.
        new TvShiledWrapper().startScan(app);
        long end = System.currentTimeMillis() + 10000;
        Intent clean = null;
        while (clean == null) {
            assertTrue("the check starts the auto clean", System.currentTimeMillis() < end);
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                Thread.sleep(20);
            } else if (AutoCleanService.class.getName().equals(started.getComponent().getClassName())) {
                clean = started;
            }
        }
        assertTrue("low memory", clean.getBooleanExtra("mem", false));
    }

    @Test
    public void theProjectScreenStartsTheKeepAliveService() {
        Host.startedServices(app);
        Robolectric.buildActivity(ProjectActivity.class).setup();

        assertEquals(Collections.singletonList(SafeEnvPerceptionService.class.getName()), Host.startedServices(app));
    }
}
