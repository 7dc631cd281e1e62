/*
 * Hosts the speed test screen, which stacks a scan view and a result view, each driven by its own
 * presenter. onCreate builds both presenters and calls resetViews, which shows the scan view and
 * starts a download. The scan presenter reports through onScanResult, and that result is posted to
 * the main looper as a ScanResultTask that swaps to the result view. A click on the result view
 * posts a ResetViewsTask that starts the cycle again.
 */
package com.baidu.libnetutil.speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.baidu.ToastHelper;
import com.baidu.key.Manufacturer;
import com.baidu.libnetutil.R;
import com.baidu.libnetutil.speed.presenter.SpeedResultPresenter;
import com.baidu.libnetutil.speed.presenter.SpeedScanPresenter;
import com.baidu.libnetutil.speed.view.SpeedResultView;
import com.baidu.libnetutil.speed.view.SpeedScanView;
import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class NetSpeedActivity extends Activity implements SpeedScanPresenter.Callback, SpeedResultContract.View.Callback {
    SpeedScanPresenter scanPresenter;
    SpeedResultPresenter resultPresenter;
    private long lastBackPressTime = 0;

    /**
     * onCreate passes the intent built here, with its data URI, to Manufacturer.isCooperatived and
     * finishes the activity when that returns false.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NetSpeedActivity.class);
        intent.setData(Uri.parse("tvsafeopensdkapi://netspeed/key=YOUR_API_KEY"));
        context.startActivity(intent);
    }

    @Override
    public void click() {
        ReportHelp.INSTANCE.reportStartTestSpeed(1);
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new ResetViewsTask(this));
    }

    @Override
    public void onBackPressed() {
        // While scanning, a press more than 2000 ms after the last toast only shows a toast asking
        // for another press, and a second press within 2 s reports the quit with code 0 and
        // finishes. lastBackPressTime starts at 0, so the first press always toasts. With the
        // result view showing, one press finishes; with neither visible, nothing happens.
        if (scanPresenter.getVisibleState() == View.VISIBLE) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastHelper.showToast(getApplicationContext(), "再次点击返回键，将退出网络测速", Toast.LENGTH_SHORT);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ReportHelp.INSTANCE.reportQuitTestSpeed(0);
                finish();
            }
        } else if (resultPresenter.getVisibleState() == View.VISIBLE) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_speed);
        if (!Manufacturer.isCooperatived(getIntent())) {
            finish();
        }
        initViews();
        resetViews();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        if (scanPresenter != null) {
            scanPresenter.onDestroy();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        super.onPause();
        // Leaving while scanning without finishing, for example going to the background, reports a
        // quit with code 1.
        if (!isFinishing() && scanPresenter.getVisibleState() == View.VISIBLE) {
            ReportHelp.INSTANCE.reportQuitTestSpeed(1);
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    @Override
    public void onScanResult(int logicalState) {
        // The scan presenter may call this from the download thread, so the view swap is posted to
        // the main looper.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new ScanResultTask(this, logicalState));
    }

    private void initViews() {
        SpeedScanView scanView = (SpeedScanView) findViewById(R.id.speed_scan_layout);
        SpeedResultView resultView = (SpeedResultView) findViewById(R.id.speed_result_layout);
        createPresenters(scanView, resultView);
    }

    /**
     * If the scan presenter finds no network it reports at once, but that report is posted, so the
     * result view hidden here is shown again afterwards.
     */
    final void resetViews() {
        scanPresenter.setVisible(View.VISIBLE);
        resultPresenter.setVisible(View.INVISIBLE, 0);
    }

    private void createPresenters(SpeedScanView scanView, SpeedResultView resultView) {
        scanPresenter = new SpeedScanPresenter(scanView, this);
        resultPresenter = new SpeedResultPresenter(resultView, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
