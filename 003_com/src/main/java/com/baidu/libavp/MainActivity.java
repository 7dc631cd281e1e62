/*
 * Runs a security-scan screen built from three stacked layouts: scanning, no risk, and risk list.
 * showView makes one of them visible and hides the rest. onCreate binds the three views and pairs
 * each with a presenter that reports back through this activity's callbacks, then starts a scan.
 * The scan result picks the risk or no-risk view. Clearing every risk, or pressing Check on the
 * no-risk view, leads back to the no-risk view or to a new scan. Leaving cancels the scan callback
 * and drops any view switch still queued.
 */
package com.baidu.libavp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.baidu.common.AppCtxHolder;
import com.baidu.common.LogUtils;
import com.baidu.common.ToastUtils;
import com.baidu.libavp.core.Avp;
import com.baidu.libavp.presenter.NoRiskPresenter;
import com.baidu.libavp.presenter.RiskPresenter;
import com.baidu.libavp.presenter.ScanPresenter;
import com.baidu.libavp.view.NoRiskLayout;
import com.baidu.libavp.view.RiskLayout;
import com.baidu.libavp.view.ScanLayout;
import com.baidu.report.ReportHelp;
import com.baidu.security.avp.api.model.AvpScanResult;

import java.util.LinkedList;
import java.util.List;

public class MainActivity extends Activity implements NoRiskPresenter.Callback, RiskPresenter.Callback, ScanPresenter.Callback {

    private ScanLayout scanLayout;
    private NoRiskLayout noRiskLayout;
    private RiskLayout riskLayout;

    private ScanPresenter<ScanLayout> scanPresenter;
    private NoRiskPresenter<NoRiskLayout> noRiskPresenter;
    private RiskPresenter<RiskLayout> riskPresenter;

    /**
     * The order is scan, no risk, risk, so getVisibleViewId returns the first visible view in that
     * order.
     */
    private List<View> views = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化
        AppCtxHolder.init(this);

        setupContentView();
        bindViews();
        // startSafetyCheck needs scanPresenter, which is created inside bindViews through
        // setupViewList, so this call must stay after bindViews.
        startSafetyCheck();
    }

    private void setupContentView() {
        setContentView(R.layout.activity_avp_main);
    }

    private void bindViews() {
        scanLayout = (ScanLayout) findViewById(R.id.scan_layout);
        noRiskLayout = (NoRiskLayout) findViewById(R.id.no_risk_layout);
        riskLayout = (RiskLayout) findViewById(R.id.risk_layout);
        setupViewList();
    }

    private void setupViewList() {
        views.add(scanLayout);
        views.add(noRiskLayout);
        views.add(riskLayout);
        createPresenters();
    }

    /**
     * The switch is posted to the handler, so presenters can call back from other threads. Views
     * are matched by id, so the viewId must be one of the three layout ids.
     */
    private void showView(final int viewId) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                for (View v : views) {
                    if (v.getId() == viewId) {
                        v.setVisibility(View.VISIBLE);
                        LogUtils.debug("MainActivity", "show view name:" + v.getClass().getName());
                    } else {
                        v.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });
    }

    /**
     * Returns -1 when none is visible. Because showView is posted, a call made right after
     * showView may still see the previous view.
     */
    private int getVisibleViewId() {
        for (View v : views) {
            if (v.getVisibility() == View.VISIBLE) {
                return v.getId();
            }
        }
        return -1;
    }

    private void createPresenters() {
        scanPresenter = new ScanPresenter<>(scanLayout, this);
        noRiskPresenter = new NoRiskPresenter<>(noRiskLayout, this);
        riskPresenter = new RiskPresenter<>(riskLayout, this);
    }

    private void startSafetyCheck() {
        scanPresenter.startScan();
        showView(R.id.scan_layout);
        ReportHelp.INSTANCE.reportStartSafety(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (riskLayout != null) {
            riskLayout.restoreFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanPresenter != null) {
            // Cancelling here stops scan results from arriving after the views are gone.
            Avp.instance.cancel(scanPresenter.getAvpCallback());
        }
        // Drops view switches that showView queued but has not yet run.
        handler.removeCallbacksAndMessages(null);
        if (riskPresenter != null) {
            riskPresenter.destroy();
        }
    }

    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {

        // From the no-risk view one press exits. Anywhere else, a press more than 2000 ms after
        // the last one only shows the toast and records the time, and a press within 2000 ms
        // exits. For example, presses at 0 and 1500 ms exit, while a second press at 2500 ms shows
        // the toast again. Only an exit from the scan view reports the quit and cancels the scan.
        if (getVisibleViewId() == R.id.no_risk_layout) {
            finish();
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.show("再按一次返回键，将退出安全检测", Toast.LENGTH_SHORT);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            if (getVisibleViewId() == R.id.scan_layout) {
                ReportHelp.INSTANCE.reportQuitSafety(false);
                Avp.instance.cancel(scanPresenter.getAvpCallback());
            }
            finish();
        }

    }

    ////////////////// callback delegate
    private Handler handler = new Handler();

    @Override
    public void onScanFinished(List<AvpScanResult> scanResults) {
        if (scanResults != null) {
            for (AvpScanResult avpScanResult : scanResults) {
                // The first result whose level is not 1 sends the whole list, not just the risky
                // entries, to riskPresenter.
                if (avpScanResult.getLevel() != 1) {
                    // 有风险
                    riskPresenter.showResults(scanResults);
                    showView(R.id.risk_layout);
                    return;
                }
            }
            // 没有风险
            showView(R.id.no_risk_layout);
        } else {
            showView(R.id.no_risk_layout);
        }
    }

    @Override
    public void onButtonClick(NoRiskLayout.BtnId btnId) {
        switch (btnId) {
            case DONE:
                finish();
                break;
            case CHECK:
                scanPresenter.startScan();
                showView(R.id.scan_layout);
                break;
        }
    }

    @Override
    public void onRisksCleared() {
        showView(R.id.no_risk_layout);
    }
}
