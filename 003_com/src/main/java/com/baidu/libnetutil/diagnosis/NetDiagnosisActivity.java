/*
 * Hosts the network diagnosis screen. onCreate inflates the layout and closes if
 * Manufacturer.isCooperatived rejects the launch intent, then binds a DiagnosisPresenter to the
 * DiagnosisView and starts the check at once. The back key is routed through the presenter.
 * Lifecycle callbacks report an early quit and stop the presenter's threads.
 */
package com.baidu.libnetutil.diagnosis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.ToastHelper;
import com.baidu.key.Manufacturer;
import com.baidu.libnetutil.R;
import com.baidu.libnetutil.diagnosis.presenter.DiagnosisPresenter;
import com.baidu.libnetutil.diagnosis.view.DiagnosisView;
import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class NetDiagnosisActivity extends Activity {
    private DiagnosisPresenter presenter;
    /**
     * Time of the last back press that showed the exit toast; zero makes the first press always
     * show it.
     */
    private long lastBackPressTime = 0;

    /**
     * 初始化Layout布局，并将xml布局和DiagnosisPresenter动画控制模型绑定
     */
    private void initDiagnosisView() {
        // The layout element must be a DiagnosisView, or the cast throws.
        bindPresenter((DiagnosisView) findViewById(R.id.diagnosis_scan_layout));
    }

    private void startDiagnosis() {
        presenter.start();
    }

    /**
     * 被调用的入口
     *
     * @param context context
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NetDiagnosisActivity.class);
        intent.setData(Uri.parse("tvsafeopensdkapi://netdiagnosis/key=YOUR_API_KEY"));
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back press order: close an open advice window, else leave a finished check, else ask for
        // a second press.
        if (presenter.isAdvicesWindowVisible()) {
            presenter.closeAdvicesWindow();
        } else if (presenter.isCheckFinish()) {
            finish();

        } else {
            // A running check needs two presses within 2000 ms. Presses at 0 and 1500 ms exit with
            // quit code 0, while presses at 0 and 2500 ms only show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastHelper.showToast(getApplicationContext(), "再次点击返回键，将退出网络诊断", Toast.LENGTH_SHORT);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ReportHelp.INSTANCE.reportQuitDiaNet(0);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_util);
        if (!Manufacturer.isCooperatived(getIntent())) {
            finish();
        }
        initDiagnosisView();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        super.onPause();
        // Leaving the screen while the check still runs, without finishing, reports quit code 1.
        if (!isFinishing() && !presenter.isCheckFinish()) {
            ReportHelp.INSTANCE.reportQuitDiaNet(1);
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    private void bindPresenter(DiagnosisView view) {
        // The presenter is built and started in one step, so the check thread starts during
        // onCreate.
        presenter = new DiagnosisPresenter<>(view);
        startDiagnosis();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

}
