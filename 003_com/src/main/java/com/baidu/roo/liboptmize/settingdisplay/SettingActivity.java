/*
 * Shows the settings screen, reveals one of two protection panels, and opens StateActivity after
 * five quick Menu presses. After onCreate inflates the layout, updateProtectionView shows tob_view
 * when either the system DNS fix or the system ARP fix is reported, and toc_view otherwise.
 * dispatchKeyEvent keeps tapCount and lastTapTime across key events to detect the burst of
 * presses.
 */
package com.baidu.roo.liboptmize.settingdisplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.libarpfirewall.MethodUtil;
import com.baidu.roo.liboptmize.R;
import com.baidu.tvsafe.dnsprotection.DnsProtectionMethod;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class SettingActivity extends Activity {

    /**
     * Burst window in milliseconds, timed from the first press of a burst.
     */
    private static long TAP_INTERVAL_MS = 500;

    private int tapCount = 0;
    private long lastTapTime = 0;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    private void updateProtectionView(){
        // Only sets one panel visible and hides neither, so which panel starts hidden depends on
        // the layout.
        if (DnsProtectionMethod.isSystemDnsFix() || MethodUtil.isSystemFixArp()){
            View tobView = findViewById(R.id.tob_view);
            tobView.setVisibility(View.VISIBLE);
        }else{
            View tocView = findViewById(R.id.toc_view);
            tocView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        // A press is counted on its key-down; its key-up passes through.
        if (key == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A zero lastTapTime means no burst is open. Only the first press records its time, so
            // presses at 0, 100, 200, 300 and 400 ms open StateActivity, while a press at 500 ms
            // restarts the count at 1.
            if (lastTapTime == 0 || (event.getEventTime() - lastTapTime) >= TAP_INTERVAL_MS) {
                tapCount = 1;
                lastTapTime = event.getEventTime();
            } else {
                ++tapCount;
                if (tapCount == 5) {
                    startActivity(new Intent(this, StateActivity.class));
                    lastTapTime = 0;
                    tapCount = 0;
                    // Resetting both fields lets a later burst start fresh, and returning true
                    // consumes the fifth press.
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        updateProtectionView();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
