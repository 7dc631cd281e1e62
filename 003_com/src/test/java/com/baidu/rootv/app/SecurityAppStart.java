package com.baidu.rootv.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.security.stub.CloudScanStubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the Security app as Android does (RooApp, then the launcher EvaluateActivity) and prints
 * what the first screen shows: the privacy consent of a first run, then, after agreeing, the home
 * screen when its scan has ended. The virus check asks the loopback cloud scan server, and the
 * Wi-Fi check's network probe goes to it too, so a run talks only to this machine. Run by the
 * README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityAppStart {

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() throws Exception {
        CloudScanStubServer server = new CloudScanStubServer();
        server.start();
        System.setProperty("avp.server.domain", server.getBaseUrl());
        System.setProperty("roo.probe.url", server.getBaseUrl());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Host.bindAppServices(RuntimeEnvironment.getApplication());
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("== first run: privacy consent");
            print(consent.getWindow().getDecorView(), "");
            consent.findViewById(com.baidu.roo.liboptmize.R.id.btn_agree).performClick();
        }
        TextView display = activity.findViewById(com.baidu.roo.liboptmize.R.id.current_display);
        View optimize = activity.findViewById(com.baidu.roo.liboptmize.R.id.btn_optmize);
        // The scan's tasks end on their own or on their timeouts (45 s at most).
        for (int i = 0; i < 600 && optimize.getVisibility() != View.VISIBLE
                && !"正在实时保护您的电视".contentEquals(display.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        System.out.println("== home screen");
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }
}
