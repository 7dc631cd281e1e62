/*
 * Shows the service terms text: onCreate inflates activity_services and puts the
 * R.string.private_1 resource into tv_services_content. Apart from the layout, view id and string,
 * it matches PrivacyActivity, including the static explicit-Intent launcher and the Xray enter and
 * exit calls paired around each lifecycle method.
 */
package com.baidu.roo.liboptmize.settingdisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.baidu.roo.liboptmize.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class ServicesActivity extends Activity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ServicesActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);

        TextView view = (TextView)findViewById(R.id.tv_services_content);
        // Makes the TextView scroll its own content, so text longer than the view stays reachable
        // with the direction keys.
        view.setMovementMethod(ScrollingMovementMethod.getInstance());
        view.setText(getString(R.string.private_1));
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
