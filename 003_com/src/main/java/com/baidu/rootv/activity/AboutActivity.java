/*
 * Shows the about screen, filling one text view with the app version and another with "alive" or
 * "unalive" depending on whether a DLNA service class is running. The running-service check goes
 * through ActivityManager, obtained from the app-wide context held by AppCtxHolder.
 */
package com.baidu.rootv.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.common.AppCtxHolder;
import com.baidu.rootv.R;
import com.baidu.rootv.UpdateManager;

import java.util.List;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // set version
        String versionName = UpdateManager.getAppVersion();
        TextView tv = (TextView) findViewById(R.id.version);
        if (tv != null)
            tv.setText(versionName);

        tv = (TextView) findViewById(R.id.svcstate);
        if (tv != null) {
            if (isDlnaServiceRunning()) {
                tv.setText("alive");
            } else {
                tv.setText("unalive");
            }
        }
    }

    private boolean isDlnaServiceRunning(){
        ActivityManager am = (ActivityManager) AppCtxHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 100 running services, so a match beyond that count reads as not
        // running.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
        if (serviceList.size() > 0) {
            for (ActivityManager.RunningServiceInfo i : serviceList) {
                // Only an exact match on the fully qualified class name counts; any other name
                // reports "unalive".
                if (i.service.getClassName().toString().equals("com.baidu.roosdk.dlna.DlnaService")) {
                    return true;
                }
            }
        }
        return false;

    }

}
