package com.baidu.roo.liboptmize.risksdisplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.common.file.SPUtil;
import com.baidu.libsep.SafeEnvPerceptionService;
import com.baidu.ned.NetEnvDetectService;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.checkitem.CheckConfig;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.rootv.app.Host;
import com.baidu.rootv.deamon.DaemonService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Security app's start: the home screen and the first-run privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest {

    @After
    public void tearDown() {
        Host.endProcess();
    }

    private static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void firstRunAgreeStoresConsentStartsServicesAndTheHomeScan() {
        Application app = RuntimeEnvironment.getApplication();
        Host.bindAppServices(app);
        ActivityController<EvaluateActivity> controller = Robolectric.buildActivity(EvaluateActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy consent shows on a first run", consent);
        assertTrue(consent.isShowing());
        startedServices(app);

        consent.findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SPUtil.get(app, "popup_privacy", false));
        assertFalse(consent.isShowing());
        List<String> started = startedServices(app);
        assertTrue(started.toString(), started.contains(SafeEnvPerceptionService.class.getName()));
        assertTrue(started.toString(), started.contains(NetEnvDetectService.class.getName()));
        assertTrue("the keep-alive pair starts", started.contains(DaemonService.class.getName()));
        for (String entry : CheckConfig.getRisks()) {
            assertNotNull(entry, TaskContainer.instance.getScanner(entry));
        }
        int score = Integer.parseInt(((TextView) controller.get().findViewById(R.id.total_score)).getText().toString());
        assertTrue("the scan shows its score", score > 0 && score <= 100);
        controller.pause().stop().destroy();
    }

    @Test
    public void firstRunDisagreeClosesTheApp() {
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(SPUtil.get(activity, "popup_privacy", false));
    }
}
