/*
 * Main screen of a TV security app that shows a risk score, runs the home-screen scans and opens
 * the tool pages. onCreate first checks a stored privacy-consent flag: until it is set, a consent
 * dialog is shown and the static isFirstPermitted stays true, so onCreate, onStart and onResume
 * skip their detection, receiver and refresh work. Once consent is known, startDetection starts
 * the scans, binds the score view and registers this activity on EventBus. Results then come back
 * as main-thread EventBus events (risk result, DNS-fix state, karma update, rescan, app update)
 * and as setDisplayText calls from RiskController. Home-key and double-back exits report quitting
 * to RiskController.
 */
package com.baidu.roo.liboptmize.risksdisplay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.common.Utility;
import com.baidu.common.file.FileProvider;
import com.baidu.common.file.SPUtil;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.fixdns.DnsFixCallBackToMain;
import com.baidu.fixdns.DnsFixCallMainToRemote;
import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.libavp.core.LoggerUtils;
import com.baidu.libkarma.KarmaUtil;
import com.baidu.libkarma.KarmaVulnActivity;
import com.baidu.libkarma.service.KarmaUpdateIntentService;
import com.baidu.libnetutil.diagnosis.NetDiagnosisActivity;
import com.baidu.libnetutil.speed.NetSpeedActivity;
import com.baidu.libsep.SafeEnvPerceptionService;
import com.baidu.ned.NetEnvDetectService;
import com.baidu.otasdk.ota.OtaManagerService;
import com.baidu.report.ReportHelp;
import com.baidu.roo.guardfunc.VulnDetectWrapper;
import com.baidu.roo.liboptmize.PrivacyPopupDialog;
import com.baidu.roo.liboptmize.R;
import com.baidu.roo.liboptmize.antimonitor.AntiMonitorActivity;
import com.baidu.roo.liboptmize.antimonitor.view.FloatAntimonitorView;
import com.baidu.roo.liboptmize.checkbehavior.TaskContainer;
import com.baidu.roo.liboptmize.clean.CleanActivity;
import com.baidu.roo.liboptmize.optimizedisplay.OptimizeActivity;
import com.baidu.roo.liboptmize.scanscore.ScoreView;
import com.baidu.roo.liboptmize.scanscore.TotalSocrePresenter;
import com.baidu.roo.liboptmize.scanvirusdisplay.ScanVirusActivity;
import com.baidu.roo.liboptmize.settingdisplay.SettingActivity;
import com.baidu.roo.liboptmize.update.AppUpdateIntentService;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class EvaluateActivity extends Activity implements View.OnClickListener, RiskController.SetDisplayTextCallback {

    protected static final String TAG = "EvaluateActivity";
    /**
     * Static, so once cleared it stays false for every later instance in the same process. It
     * starts true and is cleared by showPrivacyPopup when consent is already stored.
     */
    public static boolean isFirstPermitted = true;

    HomeKeyReceiver homeKeyReceiver;
    /**
     * Set by the first back press; a second press while it is still true finishes the activity.
     */
    boolean exitPending = false;
    /**
     * Created on the first back press, reused after that, and cancelled and dropped in onDestroy.
     */
    private Timer exitTimer;

    //update
    AlertDialog updateDialog;
    //antiMonitor floating view
    private FloatAntimonitorView antiMonitorView;


    /**
     * Decides whether the anti-monitor entry is shown, by looking for an attached USB device that
     * uses the standard audio class (1) or the vendor-specific class (255). Any exception while
     * scanning is printed and treated as no device.
     */
    private Boolean hasUsbAudioDevice() {
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        if (mUsbManager == null) {
            return false;
        }

        try {
            Collection deviceList = mUsbManager.getDeviceList().values();
            Iterator deviceIterator = deviceList.iterator();
            while(deviceIterator.hasNext()){
                UsbDevice device = (UsbDevice)deviceIterator.next();

                int deviceClass = device.getDeviceClass();
                // For example, a USB microphone that reports class 1 at device level returns true
                // at once, without checking its interfaces.
                if (deviceClass == 1 || deviceClass == 255) {
                    return true;
                }

                // Check to see if the interface is an audio Type.
                // if Not, continue checking
                if (deviceClass == 0){
                    //每一个usb接口可以包含多个usb interface，所以需要进行遍历扫描所有interface
                    for (int i = 0; i < device.getInterfaceCount(); i++) {
                        int interfaceClass = device.getInterface(i).getInterfaceClass();
                        if (interfaceClass == 1 || interfaceClass == 255) {
                            return true;
                        }
                    }
                }
            }
         } catch(Exception e){
             e.printStackTrace();
         }

         return false;
    }

    /**
     * Watches ACTION_CLOSE_SYSTEM_DIALOGS and reports a quit only when the "reason" extra is
     * "homekey". Other reasons, and a missing extra, are ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                //接收广播，判断是哪种 home键操作
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    //按下 “home键”

                    RiskController.instance.reportQuit();
                }
            }
        }
    }
    /**
     * Kills every running process whose name contains this package name, which also matches
     * ":suffix" sub-processes. The current process is excluded from the loop so that it is killed
     * last, after the others.
     */
    final void killSelfProcesses() {
        int currentPid = android.os.Process.myPid();
        ActivityManager activityManager= (ActivityManager)
                getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos= activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcessInfos) {
            BDLog.i("qwe123","pc:" +procInfo.processName +"," +"pid:" + procInfo.pid);
            if (procInfo.processName.contains(getPackageName()) && procInfo.pid != currentPid) {
                BDLog.e("qwe123","self process,kill :" +procInfo.processName);
                android.os.Process.killProcess(procInfo.pid);
            }
        }
        android.os.Process.killProcess(currentPid);
    }

    /**
     * Reuses the fragment stored under the tag "showFixDns" when there is one, and only calls show
     * again when it is not already added. This keeps repeated clicks from stacking copies of the
     * same dialog.
     */
    private void showFixDnsDialog() {
        DialogFragment fixDnsDialog = (com.baidu.roo.liboptmize.popupwindow.DialogFragment) getFragmentManager().findFragmentByTag("showFixDns");
        if (fixDnsDialog == null) {
            fixDnsDialog = new com.baidu.roo.liboptmize.popupwindow.DialogFragment.Builder().setContentText("当前网络已经被劫持（DNS状态异常），为了保障您的上网安全，我们已自动开启了网络传输安全防护，您可到设置中关闭。").setSureText("知道了").build();
            fixDnsDialog.show(getFragmentManager(), "showFixDns");
        } else if (!fixDnsDialog.isAdded()) {
            fixDnsDialog.show(getFragmentManager(), "showFixDns");
        }
    }


    private View fixDnsView;

    /**
     * Does nothing when the Karma module is not integrated; otherwise it asks for the total patch
     * info size and passes this activity to the callback.
     */
    private void loadKarmaPatchInfo() {
        if (!KarmaUtil.isKarmaIntegrated()) {
            return;
        }
        KarmaUtil.getSumPatchInfoSize(this, new KarmaPatchSizeCallback(this));
    }

    private void updateKarmaRedDot() {
        // The flag defaults to false, so the red dot stays invisible until something stores true.
        // The ll_karma click stores false again.
        int visible = SPUtil.get(this, "karma_red_button", false) ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.iv_red).setVisibility(visible);
        ReportHelp.INSTANCE.reportKarmaEntrance(SPUtil.get(this, "karma_red_button", false));
    }


    /**
     * When "popup_privacy" is already true, the flag is cleared here. onCreate reads it right
     * after this call, so detection starts in that same onCreate; otherwise only the dialog is
     * shown.
     */
    private void showPrivacyPopup() {
        // Judge the first launch and access to the authorization
        if (SPUtil.get(this, "popup_privacy", false)) {
            isFirstPermitted = false;
        } else {
            new PrivacyPopupDialog(this, new PrivacyDialogListener(this)).show();
        }
    }

    /**
     * A failure to start the OTA service is printed and does not stop the rest of startDetection.
     */
    private void startOtaService() {
        Intent intent = new Intent(this, OtaManagerService.class);
        try {
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the layout already set. The presenter is bound to the score view and reset to a full
     * score before RiskController is initialised, and this activity is then registered as its text
     * callback so that setDisplayText updates arrive here.
     */
    private void initScoreView() {
        ScoreView scoreView = (ScoreView) findViewById(R.id.main_score);
        TotalSocrePresenter.instance.attachView(scoreView);
        TotalSocrePresenter.instance.scoreFull();
        RiskController.instance.init();
        RiskController.instance.setTextDisplay(this);
    }

    /**
     * Called at most once per onCreate path. fixDnsView is assigned before EventBus registration
     * so that handlerFixDnsChangeEvent never sees it null.
     */
    private void startDetection() {
        NetEnvDetectService.startService(this);
        initScoreView();
        VulnDetectWrapper.init(this);
        VulnDetectWrapper.scan(null, false);
        fixDnsView = findViewById(R.id.tv_open_fix_dns);

        showAntiMonitorGuide();

        EventBus.getDefault().register(this);
        BDLog.i("ShiledWrapper", "EvaluateActivity NetEnvDetectService.startService");
        startOtaService();
        // The first-install time is written only while the stored value is still the default 0, so
        // later launches keep the original timestamp.
        Long fistInstallAppTime = (Long) SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.FIRST_INSTALL_APP_TIME, 0L);
        if (fistInstallAppTime == 0) {
            SharedPreferenceUtil.INSTANCE.setLong(SharedPreferenceUtil.Type.FIRST_INSTALL_APP_TIME, System.currentTimeMillis());
        }
    }


    /**
     * Full start-up after consent: optional components are started by reflection, then utilities,
     * the environment service and the reporter are set up. After that detection starts, the
     * home-key receiver is registered and the DNS-fix and Karma checks run.
     */
    final void initAppServices() {
        // Both reflective calls share one try block, so if the IoTSecurity class or its method is
        // missing, the daemon start is skipped as well. The error message is only logged.
        try {
            Class IotSecurityClass = Class.forName("com.baidu.tvsafe.IoTSecurity");
            Method onApplicationCreate = IotSecurityClass.getDeclaredMethod("onApplicationCreate",
                    Context.class, String.class, String.class);
            onApplicationCreate.setAccessible(true);
            onApplicationCreate.invoke(null, getApplicationContext(), getPackageName(), "");

            Context mApplication = getApplicationContext();
            Class appClass = Class.forName("com.marswin89.marsdaemon.DaemonApplication");
            Method startDaemonMethod = appClass.getDeclaredMethod("startDaemon");
            startDaemonMethod.setAccessible(true);
            startDaemonMethod.invoke(mApplication);
        } catch (Exception e) {
            BDLog.e(TAG, e.getMessage());
        }
        Utility.init(getApplicationContext());

        Intent envPerceptionIntent = new Intent(getApplicationContext(), SafeEnvPerceptionService.class);
        startService(envPerceptionIntent);

        Reporter.getInstance().init(getApplicationContext(), false, new OTAReportLib());
        startDetection();

        //检测按下home键
        //这里实例化广播接收器
        homeKeyReceiver = new HomeKeyReceiver();

        // 创建意图过滤器
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // 注册接收器
        registerReceiver(homeKeyReceiver, intentFilter);

        DnsFixCallMainToRemote.checkFixDns(getApplicationContext());
        loadKarmaPatchInfo();
    }

    private void cancelRiskScan() {
        RiskController.instance.cancel();
    }

    /**
     * An event type of 1 shows the "open DNS fix" entry, and any other type hides it with GONE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerFixDnsChangeEvent(DnsFixCallBackToMain.FixDnsChangeEvent event) {
        int visibility = event.type == 1 ? View.VISIBLE : View.GONE;
        fixDnsView.setVisibility(visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerKarmaUpdateEvent(KarmaUpdateIntentService.KarmaUpdateEvent event) {
        updateKarmaRedDot();
    }

    /**
     * Posted on EventBus and handled by onRiskResult on the main thread, which switches the status
     * text and the optimize button.
     */
    public static class RiskResultEvent {
        boolean hasRisk;

        public RiskResultEvent(boolean hasRisk) {
            this.hasRisk = hasRisk;
        }
    }

    /**
     * Empty marker event; receiving it triggers restartScan.
     */
    public static class ReStartScanEvent {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerReStartScan(ReStartScanEvent event) {
        BDLog.i("EvaluateActivity", "ReStartScanEvent");
        restartScan();
    }

    /**
     * Shows the update dialog for the downloaded path carried in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(AppUpdateIntentService.UpdateEvent event) {
        BDLog.i("EvaluateActivity", "UpdateEvent");
        showUpdateDialog(event.path);
    }


    /**
     * Two-press exit: the first press shows a toast, sets exitPending and schedules a task for
     * 2000 ms later, which is given this activity. A second press while the flag is still set
     * reports the quit and finishes.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            RiskController.instance.reportQuit();
            finish();
        } else {
            Toast.makeText(this, "再次点击返回键，将退出", Toast.LENGTH_SHORT).show();
            exitPending = true;
            if (exitTimer == null) {
                exitTimer = new Timer();
            }
            exitTimer.schedule(new ResetEvaluateFlagTask(this), 2000);
        }
    }

    /**
     * Each button opens its page. Speed test and diagnosis send a report with 0, and the one-key
     * optimize report includes the current risk content and score.
     */
    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this , v);
        int id = v.getId();
        if (id == R.id.settings) {
            SettingActivity.startActivity(this);
        } else if (id == R.id.test_spped) {
            NetSpeedActivity.startActivity(this);
            ReportHelp.INSTANCE.reportStartTestSpeed(0);
        } else if (id == R.id.network_clinic) {
            NetDiagnosisActivity.startActivity(this);
            ReportHelp.INSTANCE.reportStartDiaNet(0);
        } else if (id == R.id.btn_optmize) {
            ReportHelp.INSTANCE.reportClickQuickOpt(RiskController.instance.getReportContent(), TotalSocrePresenter.instance.score);
            startActivity(new Intent(this, OptimizeActivity.class));
        } else if (id == R.id.tv_open_fix_dns) {
            showFixDnsDialog();
        } else if (id == R.id.trash_mem_speedup) {
            // The clean, virus and anti-monitor pages cancel the running home risk scan before
            // they open.
            cancelRiskScan();
            CleanActivity.startActivity(EvaluateActivity.this);
        } else if (id == R.id.detect_virus) {
            cancelRiskScan();
            startActivity(new Intent(this, ScanVirusActivity.class));
        } else if (id == R.id.anti_monitor) {
            cancelRiskScan();
            startActivity(new Intent(this, AntiMonitorActivity.class));
        } else if (id == R.id.ll_karma) {
            // Opening Karma hides the red dot at once and stores false, so updateKarmaRedDot keeps
            // it hidden until the flag is set again.
            findViewById(R.id.iv_red).setVisibility(View.GONE);
            SPUtil.put(this, "karma_red_button", false);
            KarmaVulnActivity.startActivity(this);
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this , "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // This must run before the check below, because it is what clears isFirstPermitted when
        // consent was stored earlier.
        showPrivacyPopup();
        if (!isFirstPermitted) {
            startDetection();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this , "onCreate" );
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this , "onDestroy");
        // RiskController is cancelled before it is stopped. The exit timer is cancelled so that no
        // pending task runs against a destroyed activity, and the floating guide is dismissed.
        EventBus.getDefault().unregister(this);
        RiskController.instance.cancel();
        RiskController.instance.stop();
        if (null != exitTimer) {
            exitTimer.cancel();
            exitTimer = null;
        }
        if (null != antiMonitorView) {
            antiMonitorView.dismiss();
            antiMonitorView = null;
        }
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this , "onDestroy" );
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this , "onResume");
        super.onResume();
        // After consent, each resume re-checks the DNS-fix state and reloads the Karma patch info,
        // so changes made on other pages show up here.
        if (!isFirstPermitted) {
            DnsFixCallMainToRemote.checkFixDns(this);
            loadKarmaPatchInfo();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this , "onResume" );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRiskResult(RiskResultEvent event) {
        Button optimize = (Button) findViewById(R.id.btn_optmize);
        TextView display = (TextView) findViewById(R.id.current_display);
        // With a risk, the optimize button is shown and focused so that a remote control lands on
        // it; without one, it becomes INVISIBLE, which keeps its layout space.
        if (event.hasRisk) {
            display.setText("发现安全风险，建议立即一键优化");
            optimize.setVisibility(View.VISIBLE);
            optimize.requestFocus();
        } else {
            display.setText("正在实时保护您的电视");
            optimize.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this , "onStart");
        // Registered only after consent; onStop unregisters it and sets the field to null, so each
        // start/stop pair registers exactly one receiver.
        if (!isFirstPermitted) {
            //这里实例化广播接收器
            homeKeyReceiver = new HomeKeyReceiver();
            // 创建意图过滤器
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // 注册接收器
            registerReceiver(homeKeyReceiver, intentFilter);
        }
        super.onStart();
        XrayTraceInstrument.exitActivityLifecycleMethod(this , "onStart" );
    }

    @Override
    protected void onStop() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this , "onStop");
        super.onStop();
        if (null != homeKeyReceiver) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this , "onStop" );
    }

    @Override
    public void setDisplayText(String riskDisplay) {
        runOnUiThread(new CurrentDisplayUpdater(this, riskDisplay));
    }

    /**
     * Runs only when a USB audio device is found, and then always shows the anti-monitor entry and
     * reports its appearance.
     */
    private void showAntiMonitorGuide() {
        if (!hasUsbAudioDevice()) {
            LoggerUtils.e(TAG, "the device doesn't have Mic");
            return;
        }
        findViewById(R.id.anti_monitor).setVisibility(View.VISIBLE);
        ReportHelp.INSTANCE.report("privacy_security_appear", "privacy_security_appear");
        // only show guide dialog one time
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        boolean isFirstLaunch =
                sharedPreferences.getBoolean(SharedPreferenceUtil.Type.FirstInstallApp.toString(), true);
        if (isFirstLaunch) {
            if (sharedPreferences.edit().putBoolean(SharedPreferenceUtil.Type.FirstInstallApp.toString(), false).commit()) {
                antiMonitorView = new FloatAntimonitorView(this);
                antiMonitorView.show();
            }
        }
    }

    /**
     * Skipped while the activity is finishing or while a dialog is already held in updateDialog.
     * The dialog cannot be cancelled, so the user must pick a button.
     */
    private void showUpdateDialog(String updatePath) {
        if (isFinishing()) {
            Log.i(TAG, "RooActivity isFinishing");
            return;
        }
        if (updateDialog != null) {
            Log.i(TAG, "update view is exist");
            return;
        }
        Reporter.getInstance().reportApkUpdateShowDlg();
        ReportHelp.INSTANCE.reportUpdatePopup();
        String appName = getApplication().getBaseContext().getResources().getString(R.string.app_name);
        try {
            updateDialog = new AlertDialog.Builder(this)
                    .setTitle(appName)
                    .setMessage("当前版本太低，无法支持新功能，请升级")
                    .setPositiveButton("确认", new UpdatePopupConfirmListener(this, updatePath))
                    .setNegativeButton("取消", new UpdatePopupCancelListener(this))
                    .setCancelable(false).show();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }


    final boolean installApk(Context context, String filePath) {
        String[] command = {"chmod", "644", filePath};
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.parse("file://" + file.getAbsolutePath());
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears the task checkpoints, refills the score and resets RiskController before the
     * environment service is started again, so the new scan begins from a clean state. The
     * optimize button is hidden until a new RiskResultEvent arrives.
     */
    private void restartScan() {
        TaskContainer.instance.clearCheckpoint();
        TotalSocrePresenter.instance.scoreFull();
        RiskController.instance.reset();
        Button optimize = (Button) findViewById(R.id.btn_optmize);
        optimize.setVisibility(View.INVISIBLE);
        BDLog.i("ShiledWrapper", "EvaluateActivity NetEnvDetectService.startService restart");
        NetEnvDetectService.startService(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
