/*
 * Screen that runs a virus scan through VirusScanPresenter, which calls back into it as both the
 * scanning and the scanned view. onCreate wires the scanning, result and no-virus panels,
 * registers with UninstallReceiver under this instance's hashCode and starts the scan. Results
 * show either a risk list or the no-virus panel, and uninstall callbacks remove entries from the
 * list. Back, the finish handler and error code 1 all leave through exitScan.
 */
package com.baidu.roo.liboptmize.scanvirusdisplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.ToastHelper;
import com.baidu.libavp.AvpScanResult;
import com.baidu.libavp.core.LoggerUtils;
import com.baidu.libavp.ui.receiver.UninstallReceiver;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.roo.liboptmize.scanvirusdisplay.presenter.VirusScanPresenter;
import com.baidu.roo.liboptmize.scanvirusdisplay.view.IVirusScaningView;
import com.baidu.roo.liboptmize.scanvirusdisplay.view.IVirusScannedView;
import com.baidu.roo.liboptmize.scanvirusdisplay.view.VirusResultView;
import com.baidu.roo.liboptmize.scanvirusdisplay.view.VirusScaningView;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Instrumented
public class ScanVirusActivity extends Activity implements IVirusScaningView, IVirusScannedView, UninstallReceiver.CallBack,
        VirusResultView.IUninstallAllRiskAppListener {

    private final static String LOGTAG = "VirusScanLOGTAG";

    /**
     * Volatile so a write from another thread is seen by the back handler. It is true once results
     * are shown, so back then exits at once.
     */
    private volatile boolean scanFinished = false;
    private VirusScanPresenter presenter;

    private VirusScaningView scaningView;
    View noVirusView;
    VirusResultView resultView;

    /**
     * Time of the last unconfirmed back press in ms. It starts at 0, so the first press never
     * counts as a second one.
     */
    private long lastBackTime;

    @Override
    public void dismissScaningView() {
        scaningView.dismissScaningView();
    }

    public void finishScan(View view) {
        exitScan();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        LoggerUtils.d(LOGTAG, "onCreate");
        setContentView(R.layout.activity_scan_virus);
        presenter = new VirusScanPresenter();
        // The Activity is passed as both the scanning and the scanned view.
        presenter.attachView(getApplicationContext(), this, this);

        scaningView = (VirusScaningView) findViewById(R.id.ly_virus_scan);
        resultView = (VirusResultView) findViewById(R.id.ly_virus_result);
        resultView.addListener(this);
        noVirusView = findViewById(R.id.ly_virus_no);

        // If the Activity was recreated, this drops the previous instance's registration before
        // this one registers under its own hashCode.
        restoreReceiver(savedInstanceState);
        UninstallReceiver.getInstance().register(hashCode(), this, this);
        presenter.startScaning();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        LoggerUtils.d(LOGTAG, "onDestroy");
        presenter.detachView();
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    public void onError(int errorCode, String errMsg) {
        // Code 1 shows the message and ends the scan, code 2 only shows it, and other codes are
        // ignored.
        if (errorCode == 1) {
            ToastHelper.showToast(getApplicationContext(), errMsg,
                    Toast.LENGTH_SHORT);
            scaningView.dismissScaningView();
            exitScan();
        } else if (errorCode == 2) {
            ToastHelper.showToast(getApplicationContext(), errMsg,
                    Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onNotify() {
        // Treated as a clean result: riskSize 0 leads to the no-virus panel, with no list.
        showScannedResult(0,0,null);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves this instance's hashCode so a recreated Activity can unregister the old receiver
        // entry in restoreReceiver.
        outState.putInt(ScanVirusActivity.class.getSimpleName(), hashCode());
        super.onSaveInstanceState(outState);
    }

    public void reScan(View view) {
        // Reset first so back presses during the new scan ask for confirmation again.
        scanFinished = false;
        noVirusView.setVisibility(View.GONE);
        presenter.startScaning();
    }

    @Override
    public void showScaningView() {
        scaningView.showScaningView();
    }


    @Override
    public void showScannedResult(int totalSize, int riskSize, List<AvpScanResult> data) {
        scanFinished = true;

        // Any risk shows the counts and the list; zero risk switches panels on the UI thread.
        if (riskSize > 0) {
            resultView.showResult(totalSize, riskSize);
            resultView.showResultList(data);
        } else {
            runOnUiThread(new ShowResultRunnable(this));
        }
    }


    @Override
    public void uninstall(String pkgname) {
        LoggerUtils.d(LOGTAG, "uninstall");
        resultView.removeRiskView(pkgname);
    }


    @Override
    public void updateScanItem(ScaningItemBean item) {
        scaningView.updateScaningItem(item);
    }

    private void restoreReceiver(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        // Bundle.getInt returns 0 if the key is missing.
        int hashCode = savedInstanceState.getInt(ScanVirusActivity.class.getSimpleName());
        UninstallReceiver.getInstance().unregister(hashCode);
    }


    private void exitScan() {
        presenter.stopWorking();
        // Uses the current hashCode, matching the key registered in onCreate.
        UninstallReceiver.getInstance().unregister(hashCode());
        EventBus.getDefault().post(new EvaluateActivity.ReStartScanEvent());
        finish();
    }

    private void handleBackPress() {
        // Exits when the scan is done or on a second press within 2000 ms. Presses at 10000 and
        // 11500 ms differ by 1500 and exit, while presses at 10000 and 12500 differ by 2500 and
        // only show the toast again.
        if (scanFinished || System.currentTimeMillis() - lastBackTime <= 2000) {
            exitScan();
        } else {
            ToastHelper.showToast(getApplicationContext(),
                    "再次点击返回键，将退出病毒查杀", Toast.LENGTH_SHORT);
            // Stored after the toast, so the 2000 ms window starts from this press.
            lastBackTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

}
