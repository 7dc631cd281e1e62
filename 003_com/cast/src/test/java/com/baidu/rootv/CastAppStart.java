package com.baidu.rootv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the Cast app as Android does (RooApp, then the launcher MainActivity) and prints what the
 * main screen shows: the help gallery, its page indicator, the version line when the version is
 * not a plain number, and the update prompt when the update server (roo.update.server) offers a
 * newer version. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class CastAppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + RooApp.class.getName() + " (run as " + app.getClass().getSimpleName() + ")");
        // Started, then bound (DlnaService, in its :remote process on a device).
        Set<String> services = new LinkedHashSet<>();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            services.add(service.getComponent().getClassName());
        }
        System.out.println("services: " + services);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== main screen (" + activity.getClass().getSimpleName() + ")");
        Gallery gallery = activity.findViewById(R.id.gallery);
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < gallery.getCount(); i++) {
            pages.append(i == 0 ? "" : ", ").append(app.getResources().getResourceEntryName((Integer) gallery.getItemAtPosition(i)));
        }
        System.out.println("help gallery, " + gallery.getCount() + " pages: " + pages);
        System.out.println("showing page " + (gallery.getSelectedItemPosition() + 1) + ": "
                + app.getResources().getResourceEntryName((Integer) gallery.getSelectedItem()));
        RadioGroup indicator = activity.findViewById(R.id.btns);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            dots.append(((RadioButton) indicator.getChildAt(i)).isChecked() ? "(*) " : "( ) ");
        }
        System.out.println("indicator: " + dots.toString().trim());
        TextView version = activity.findViewById(R.id.version);
        if (version.isShown()) {
            System.out.println("version: " + version.getText());
        }
        // The update check asks roo.update.server (closed in test runs: no answer, no prompt).
        CastTestApp.await(3, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("update prompt: " + (prompt == null ? "none"
                : shadowOf(prompt).getTitle() + ": " + shadowOf(prompt).getMessage()));
    }
}
