/*
 * Runs a junk scan and a process scan as soon as the screen is created, then switches to a result
 * panel when the scan presenter calls back. onCreate builds the scan and result presenters over
 * views from the layout, registers this activity as the scan callback, starts both scans and fills
 * the memory and disk usage labels. onCleanEnd, onScanEndNoTrash and onScanError are the callbacks
 * that choose which panel to show or close the screen. A back press needs a second press within
 * two seconds only while the scan presenter reports visible state 0, and each back-press exit
 * posts a ReStartScanEvent on the default EventBus before finishing.
 */
package com.baidu.roo.liboptmize.clean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ToastHelper;
import com.baidu.clean.presenter.CleanResultPresenter;
import com.baidu.clean.presenter.CleanScanPresenter;
import com.baidu.clean.view.CleanResultView;
import com.baidu.clean.view.CleanScanView;
import com.baidu.common.file.SPUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.sys.SysUtil;
import com.baidu.ned.R;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.math.RoundingMode;
import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;

@Instrumented
public class CleanActivity extends Activity
        implements CleanScanPresenter.CleanPresenterCallback {

    /**
     * Assigned in onCreate; every other method here dereferences it, so none of them may run
     * before onCreate.
     */
    private CleanScanPresenter scanPresenter = null;

    private CleanResultPresenter resultPresenter = null;

    /**
     * Time of the last back press that only showed the toast. It starts at 0, so the first press
     * always exceeds the 2000 ms gap and shows the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Computes the used share of memory and storage as 1 minus available/total and shows each as a
     * percentage with at least one decimal, rounded half up. For example, 1.5 GB free of 4 GB
     * gives 1 - 0.375 = 0.625, shown as "62.5%".
     */
    private void refreshUsage() {
        double mem = SysUtil.getMemoryAvailableSize(this);
        double memTotal = SysUtil.getMemoryTotalSize(this);
        NumberFormat percFm = NumberFormat.getPercentInstance();
        percFm.setMinimumFractionDigits(1);
        percFm.setRoundingMode(RoundingMode.HALF_UP);
        String memUsed = percFm.format(1 - (mem / memTotal));
        double disk = SysUtil.getRomAvailableSize();
        double diskTotal = SysUtil.getRomTotalSize();
        String diskUsed = percFm.format(1 - (disk / diskTotal));
        Log.i("CleanActivity", diskUsed + " " + memUsed);
        TextView memUsedTv = (TextView) findViewById(R.id.memUsed);
        TextView diskUsedTv = (TextView) findViewById(R.id.diskUsed);
        // The labels are the fixed Chinese prefixes followed by the formatted percentage.
        memUsedTv.setText(
                String.format(
                        "内存占用：%s",
                        memUsed
                )
        );
        diskUsedTv.setText(
                String.format(
                        "空间占用：%s",
                        diskUsed
                )
        );
    }

    /**
     * Launches this screen from any context with a plain intent that carries no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CleanActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // In visible state 0 an exit needs two presses; in any other state the event is posted and
        // the screen finishes at once.
        if (scanPresenter.getVisibleState() == 0) {
            // Trace: a press at t=10000 stores 10000; a press at 11500 is 1500 ms later, within
            // 2000 ms, so the activity exits; a press at 12500 would show the toast again and
            // store the new time.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastHelper.showToast(
                        getApplicationContext(),
                        "再次点击返回键，将退出清理加速",
                        Toast.LENGTH_SHORT
                );
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Both scans are cancelled before reporting and finishing, so no scan keeps
                // running for a closed screen.
                scanPresenter.cancelTrashScan();
                scanPresenter.cancelProcessScan();
                BDLog.i("ShiledWrapper", "CleanActivity onBackPressed");
                // This is checked after both cancel calls, so the report type depends on what the
                // presenter returns once cancellation has been requested.
                if (scanPresenter.isTrashScaning()) {
                    ReportHelp.INSTANCE.reportQuitScanCleanSpeed();
                } else {
                    ReportHelp.INSTANCE.reportQuitCleanSpeed();
                }
                EventBus.getDefault().post(new EvaluateActivity.ReStartScanEvent());
                finish();
            }
        } else {
            EventBus.getDefault().post(new EvaluateActivity.ReStartScanEvent());
            finish();
        }

    }

    @Override
    public void onCleanEnd(long trashSize, long memSize) {
        long totalCleaned =
                SPUtil.get(this.getApplicationContext(), "totalCleanedSize", 0L);
        resultPresenter.setCleanInfo(trashSize, memSize, totalCleaned);
        scanPresenter.setVisible(false);
        resultPresenter.setVisible(true);
        ReportHelp.INSTANCE.reportEndCleanSpeed();
        refreshUsage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);

        CleanScanView scanView = (CleanScanView) findViewById(R.id.clean_scan_layout);
        CleanResultView resultView = (CleanResultView) findViewById(R.id.clean_result_layout);
        scanPresenter
                = new CleanScanPresenter<>(this, scanView);
        resultPresenter
                = new CleanResultPresenter<>(resultView);

        scanPresenter.setCallback(this);
        scanPresenter.setVisible(true);
        resultPresenter.setVisible(false);

        // The scan view is put into its scanning state before either scan is requested.
        scanView.onScanStart();
        scanPresenter.setFrom("entrance");
        scanPresenter.doTrashScan();
        scanPresenter.doProcessScan();

        refreshUsage();

        ReportHelp.INSTANCE.reportStartScanCleanSpeed();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    public void onScanEndNoTrash() {
        //show no junk view instead
        LinearLayout noTrashLayout = (LinearLayout) findViewById(R.id.noTrashLayout);
        noTrashLayout.setVisibility(View.VISIBLE);
        scanPresenter.setVisible(false);
        resultPresenter.setVisible(false);
    }

    @Override
    public void onScanError() {
        // Finishing goes through runOnUiThread, so this callback can be called from any thread.
        runOnUiThread(new CleanActivityFinisher(this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
