/*
 * Screen listing the apps that the antivirus scanner flagged, which reacts to uninstall
 * broadcasts. It registers with UninstallReceiver under its hashCode, after dropping the
 * registration saved by a previous instance. Each uninstall removes that package's risk from the
 * scanner, posts a RiskClearEvent and refreshes the list. The screen finishes once the risk count
 * reaches zero. It unregisters on back and on destroy.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.libavp.ui.AvpCheckEntry;
import com.baidu.libavp.ui.receiver.UninstallReceiver;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.roo.liboptmize.optimizecard.ClickableCard;
import com.baidu.roo.liboptmize.scanvirusdisplay.view.VirusResultView;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import org.greenrobot.eventbus.EventBus;

@Instrumented
public class UninstallActivity extends Activity implements UninstallReceiver.CallBack {

    private VirusResultView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);

        resultView = (VirusResultView) this.findViewById(R.id.ly_virus_result);

        // Must run before register: it drops the earlier instance's registration, whose hashCode
        // differs from this one.
        restoreReceiver(savedInstanceState);
        UninstallReceiver.getInstance().register(UninstallActivity.this.hashCode(), UninstallActivity.this, this);

        AvpCheckEntry scannerEntry = (AvpCheckEntry) TaskContainer.instance.getScanner(AvpCheckEntry.class.getName());
        // Without the scanner the result view stays empty, and the trace exit is recorded before
        // the early return.
        if (scannerEntry == null) {
            XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
            return;
        }
        // Shows the number of stored entries alongside the scanner's risk count.
        resultView.showResult(scannerEntry.store.size(), scannerEntry.mRiskCount);
        resultView.showResultList(scannerEntry.store);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves this instance's hashCode under the class's simple name, so a recreated instance
        // can unregister it.
        outState.putInt(UninstallActivity.class.getSimpleName(), hashCode());
        super.onSaveInstanceState(outState);
    }

    /**
     * Unregisters the receiver whose code was saved in the given state.
     */
    private void restoreReceiver(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent.
            int code = savedInstanceState.getInt(UninstallActivity.class.getSimpleName());
            UninstallReceiver.getInstance().unregister(code);
        }
    }

    @Override
    public void uninstall(String packageName) {

        AvpCheckEntry scannerEntry = (AvpCheckEntry) TaskContainer.instance.getScanner(AvpCheckEntry.class.getName());
        // Ignores the broadcast if the scanner is gone.
        if (scannerEntry == null) return;
        scannerEntry.riskRemoved(packageName);

        // Tells subscribers listening for risk-clear events that a risk has been removed.
        EventBus.getDefault().post(new ClickableCard.RiskClearEvent());
        // resultView is checked because it is null if the lookup in onCreate found nothing.
        if (resultView != null) {
            resultView.removeRiskView(packageName);
            resultView.showResult(scannerEntry.store.size(), scannerEntry.mRiskCount);
        }
        // Example: removing the last flagged app brings mRiskCount to 0 and closes the screen.
        if (scannerEntry.mRiskCount == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        // Here rather than in uninstall(), which runs inside the receiver's loop over callbacks.
        UninstallReceiver.getInstance().unregister(hashCode());
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // Unregisters before the activity begins closing.
        UninstallReceiver.getInstance().unregister(hashCode());
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
