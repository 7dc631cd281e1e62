/*
 * Shows an About screen whose version label reads "v" followed by the TV version string that
 * Utility reports for the application context. A static helper builds an explicit Intent and
 * launches the screen from any Context. Each lifecycle override pairs Xray trace enter and exit
 * calls around the platform call.
 */
package com.baidu.roo.liboptmize.settingdisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.common.Utility;
import com.baidu.roo.liboptmize.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class AboutActivity extends Activity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Context context = getApplicationContext();
        String version = Utility.getTvVersion(context);
        TextView view = (TextView) findViewById(R.id.tv_version);
        // The layout must contain tv_version, or findViewById returns null and setText throws; a
        // reported version of 1.2 shows as "v1.2".
        view.setText("v" + version);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
