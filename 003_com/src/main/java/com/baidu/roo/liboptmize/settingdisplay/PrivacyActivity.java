/*
 * Shows the privacy text: onCreate inflates activity_privacy and fills its tv_privacy_content view
 * with the R.string.private_2 resource. The static helper opens the screen with an explicit
 * Intent, and each lifecycle override pairs Xray trace enter and exit calls around the platform
 * call.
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
public class PrivacyActivity extends Activity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        TextView view = (TextView)findViewById(R.id.tv_privacy_content);
        // ScrollingMovementMethod lets the TextView scroll its own text, so text longer than the
        // view can be moved through with keys or touch without an enclosing ScrollView.
        view.setMovementMethod(ScrollingMovementMethod.getInstance());
        view.setText(getString(R.string.private_2));
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
