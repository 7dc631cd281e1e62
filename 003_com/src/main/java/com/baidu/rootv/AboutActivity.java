/*
 * Shows the app version and whether the DLNA service is running, on the About screen that
 * MainActivity opens after five quick MENU presses. onCreate fills each text view only if the
 * layout contains it. The service check asks ActivityManager for running services and matches one
 * fully qualified class name.
 */
package com.baidu.rootv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

/**
 * About界面
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version = UpdateManager.getAppVersion();
        TextView tv = (TextView) findViewById(R.id.version);
        if (tv != null) {
            tv.setText(version);
        }
        TextView svctv = (TextView) findViewById(R.id.svcstate);
        if (svctv != null) {

            // The label shows "alive" only when isDlnaServiceRunning finds a matching service, and
            // "unalive" otherwise.
            if (isDlnaServiceRunning()) {
                svctv.setText("alive");
            } else {
                svctv.setText("unalive");
            }

        }
    }

    private boolean isDlnaServiceRunning() {
        final ActivityManager manager = (ActivityManager) RooApp.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are listed; a service beyond that count is never examined.
        List<RunningServiceInfo> list = manager.getRunningServices(100);
        if (list.size() > 0) {
            for (RunningServiceInfo si : list) {
                // The match is on the exact class name, so a service with any other name leaves
                // the result false.
                if (si.service.getClassName().toString().equals("com.baidu.roosdk.dlna.DlnaService")) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
