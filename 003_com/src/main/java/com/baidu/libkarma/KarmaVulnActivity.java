/*
 * Screen that lists fixed vulnerabilities in a vertical RecyclerView filled by VulnRvAdapter. The
 * total line at the top is set only when a PatchInfoGetEvent arrives through EventBus, so the
 * activity subscribes in onCreate and unsubscribes in onDestroy. Xray trace calls bracket the
 * lifecycle methods.
 */
package com.baidu.libkarma;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.libkarma.recycler.VulnRvAdapter;
import com.baidu.report.ReportHelp;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class KarmaVulnActivity extends Activity {

    private RecyclerView recyclerView;
    private TextView sumTextView;

    private void initViews() {
        recyclerView = findViewById(R.id.rv_karma_fix_vuln);
        sumTextView = findViewById(R.id.tv_fix_vuln_sum);
        // The layout manager is set before the adapter so the list can lay out as soon as it has
        // data.
        setupLayoutManager();
        setupAdapter();
    }

    private void setupLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupAdapter() {
        VulnRvAdapter adapter = new VulnRvAdapter(this);
        recyclerView.setAdapter(adapter);
    }


    /**
     * No new-task flag is added, so the context passed in should be an Activity.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, KarmaVulnActivity.class);
        context.startActivity(intent);
    }


    /**
     * Delivered on the main thread, so the TextView is updated on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePatchInfoGetEvent(VulnRvAdapter.PatchInfoGetEvent event) {
        updateSumText(event.size);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karma_vuln);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Subscribing before initViews means an event posted once the adapter exists finds this
        // activity registered.
        initViews();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        // Unregistering stops events reaching a destroyed activity and keeps EventBus from holding
        // a reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    private void updateSumText(long size) {
        String sumSting = "已累计修复" + size + "个系统漏洞";
        // A report is sent every time the total is shown, not only the first time.
        ReportHelp.INSTANCE.reportOpenKarmaShow(size);
        sumTextView.setText(sumSting);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
