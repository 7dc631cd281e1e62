/*
 * Shows the project screen and, as a side effect, starts SafeEnvPerceptionService each time
 * onCreate runs, including when the activity is recreated. Xray trace enter and exit calls are
 * paired around each lifecycle method.
 */
package com.baidu.roo.liboptmize.settingdisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.libsep.SafeEnvPerceptionService;
import com.baidu.roo.liboptmize.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class ProjectActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);

        // The service is started through the application context, which does not depend on this
        // activity's lifetime; calling startService on a service that is already running delivers
        // another start request rather than creating a second instance.
        Intent intent = new Intent(getApplicationContext(), SafeEnvPerceptionService.class);
        Context context = getApplicationContext();
        if (null != context) {
            context.startService(intent);
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
