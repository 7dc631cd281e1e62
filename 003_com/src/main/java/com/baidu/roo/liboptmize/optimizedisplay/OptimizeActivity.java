/*
 * Screen for the one-tap optimization run, showing its progress and result. onCreate shows the
 * current total score, hands the round view and this activity to OptimizeController, and registers
 * on EventBus. Status callbacks record achievement names while the run progresses. accordingScore
 * then chooses between a partial-result list and the fully-optimized layout. exitPending decides
 * whether back closes the screen: a finished or cancelled run sets it, and so does a first back
 * press, which shows a toast and schedules ExitConfirmTask to clear it 2 seconds later. onDestroy
 * stops the controller and timer, unregisters from EventBus and reports the exit.
 */
package com.baidu.roo.liboptmize.optimizedisplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.baidu.fixdns.DnsFixCallBackToMain;
import com.baidu.fixdns.DnsFixCallMainToRemote;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.risksdisplay.RiskController;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class OptimizeActivity extends Activity implements OptimizeStatusCallback, View.OnClickListener {
    /**
     * Wall-clock time in milliseconds recorded by the latest onOptimizeStart.
     */
    private long startTime = 0l;
    String memoryName;
    String trashName;
    String vulnName;
    /**
     * When true, the next back press closes the screen. It is cleared by onOptimizeStart and by
     * ExitConfirmTask, which runs on the Timer's own thread.
     */
    boolean exitPending;
    /**
     * Created lazily on the first unconfirmed back press, reused for later ones, and cancelled and
     * dropped in onDestroy.
     */
    private Timer exitTimer;
    RecyclerView achieveList;
    OptimizeView optimizeView;
    private View fixDnsTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize);
        trashName = null;
        memoryName = null;
        optimizeView = (OptimizeView) findViewById(R.id.optimize_round);
        // Shows the score from before the run, capped at 100 by changeScore.
        optimizeView.changeScore(TotalSocrePresenter.instance.score);
        fixDnsTip=findViewById(R.id.tv_open_fix_dns);
        // Must run after optimizeView is looked up: the controller subscribes that view to fix
        // events and keeps this activity as a weak callback.
        OptimizeController.instance.init(optimizeView, this);
        achieveList = (RecyclerView) findViewById(R.id.achieve_content);
        // Guarded because greenrobot EventBus throws if the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        // Cancels every item display, releases the fixers and stops the scan thread before the
        // screen goes away.
        OptimizeController.instance.quitOpt();
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
        //注销
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // Sends the risk report content with the current total score as the exit report.
        reportExitOptimizeRisk();

        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    private void reportOptimizeRisk() {
        // The int score becomes its decimal text, e.g. 85 becomes "85".
        String score = TotalSocrePresenter.instance.score + "";
        ReportHelp.INSTANCE.reportRiskAfterOptmize(RiskController.instance.getReportContent(),
                score);
    }

    private void reportExitOptimizeRisk() {
        ReportHelp.INSTANCE.reportExitOptmize(RiskController.instance.getReportContent(), TotalSocrePresenter.instance.score);
    }

    @Override
    public void onTrashAchieve(String limitName) {
        this.trashName = limitName;
    }

    @Override
    public void onMemoryAchieve(String expandName) {
        this.memoryName = expandName;
    }

    @Override
    public void onVulnAchieve(String vulnName) {
        this.vulnName = vulnName;
    }

    @Override
    public void onOptimizeStart() {
        startTime = System.currentTimeMillis();
        exitPending = false;
    }

    @Override
    public void onOptimizeCancel() {
        // A cancelled run can be left with a single back press, and the spinning animation stops.
        exitPending = true;
        optimizeView.stopScanAnim();
    }

    @Override
    public void onOptimizeFinish(int score) {
        // After a finished run, back exits at once without the toast.
        exitPending = true;
        reportOptimizeRisk();
        DnsFixCallMainToRemote.checkFixDns(this);
        // The total score is posted as a PageEvent, so accordingScore receives it in the score field
        // and handles it on the main thread.
        EventBus.getDefault().post(new PageEvent(score));

    }

    /**
     * Chooses the result layout from the posted score. Below 100 it builds the achievement list;
     * at 100 or more it shows the fully-optimized views instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accordingScore(PageEvent i) {
        if (i.score < 100) {
            List<String> achives = new ArrayList<>();
            String memory = memoryName;
            String expand = null;
            // Example: memoryName "A" and trashName "B" give memory "A" and expand "B", so both
            // are listed. If only trashName is "B", memory falls back to "B" and expand stays
            // null. If both are null, neither is listed.
            if (memoryName != null && trashName != null) {
                expand = trashName;
            } else
                memory = memoryName == null ? trashName : memoryName;
            if (memory != null)
                achives.add(memory);
            if (expand != null) {
                achives.add(expand);
            }
            // vulnName and the three fixed protection lines are always appended, so the list has
            // at least four entries.
            achives.add(vulnName);
            achives.add("网络传输防护已开启");
            achives.add("恶意应用实时防护已开启");
            achives.add("WIFI安全防护已开启");
            // Lays the achievements out in a two-column vertical staggered grid.
            achieveList.setLayoutManager(new StaggeredGridLayoutManager(
                    2, StaggeredGridLayoutManager.VERTICAL));
            SimpleStaggerAdapter adapter = new SimpleStaggerAdapter(this, achives);
            achieveList.setAdapter(adapter);

            // Swaps the in-progress view for the partial-result panel.
            findViewById(R.id.optimizing).setVisibility(View.INVISIBLE);
            findViewById(R.id.partly_opt).setVisibility(View.VISIBLE);
        } else {
            // At 100 or more the partial panel is hidden and the already-best title and layout are
            // shown.
            findViewById(R.id.fully_opt_title).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_alradybest).setVisibility(View.VISIBLE);
            findViewById(R.id.partly_opt).setVisibility(View.INVISIBLE);
            findViewById(R.id.optimizing).setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus carrier for the final score, delivered to accordingScore on the main thread.
     */
    public static class PageEvent {
        public int score;

        public PageEvent(int score) {
            this.score = score;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

    @Override
    public void onBackPressed() {
        // If exitPending is already true, the press closes the screen; otherwise it only arms the
        // exit.
        if (exitPending) super.onBackPressed();
        else {
            Toast.makeText(this, "再次点击返回键，将退出一键优化", Toast.LENGTH_SHORT).show();
            exitPending = true;
            if (exitTimer == null) {
                exitTimer = new Timer();
            }
            // After 2000 ms the task clears exitPending, so only a second press within about 2
            // seconds exits. Each unconfirmed press schedules another task on the same timer.
            exitTimer.schedule(new ExitConfirmTask(this), 2000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerFixDnsChangeEvent(DnsFixCallBackToMain.FixDnsChangeEvent event){
        // Type 1 shows the DNS tip and any other type hides it.
        fixDnsTip.setVisibility((event.type==1)?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        if(null == getFragmentManager().findFragmentByTag("showFixDns")){
            com.baidu.roo.liboptmize.popupwindow.DialogFragment dialogFragment=new com.baidu.roo.liboptmize.popupwindow.DialogFragment.Builder()
                    .setContentText("当前网络已经被劫持（DNS状态异常），为了保障您的上网安全，我们已自动开启了网络传输安全防护，您可到设置中关闭。")
                    .setSureText("知道了").build();
            dialogFragment.show(getFragmentManager(), "showFixDns");
        }else if(!((com.baidu.roo.liboptmize.popupwindow.DialogFragment)getFragmentManager().findFragmentByTag("showFixDns")).isAdded()){
            ((com.baidu.roo.liboptmize.popupwindow.DialogFragment)getFragmentManager().findFragmentByTag("showFixDns"))
                    .show(getFragmentManager(), "showFixDns");
        }
        XrayTraceInstrument.exitViewOnClick();
    }
}
