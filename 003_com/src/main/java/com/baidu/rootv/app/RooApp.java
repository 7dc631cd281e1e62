/*
 * Sets up the application per process: each process first gets MultiDex, IoTSecurity and OTA
 * context in attachBaseContextByDaemon, then onCreate branches on ProcessUtil to initialise only
 * what that process needs, returning early for the daemon and remote processes. Much of the
 * reporting and service start-up is skipped while the "popup_privacy" preference is unset or
 * false. In the net process the app subscribes to EventBus; a finished network detection schedules
 * StopNetServicesTask after ten seconds, which stops the network services and then schedules
 * KillSelfTask one second later. getDaemonConfigurations declares the ":remote" and ":daemon"
 * processes the daemon base class keeps running.
 */
package com.baidu.rootv.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.baidu.clean.autoclean.AutoCleanService;
import com.baidu.common.AppCtxHolder;
import com.baidu.common.ChannelUtil;
import com.baidu.common.Utility;
import com.baidu.common.file.SPUtil;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.common.process.ProcessUtil;
import com.baidu.common.sys.AccessibilityCloser;
import com.baidu.fixdns.DnsFixCallMainToRemote;
import com.baidu.fixdns.DnsProtectCallback;
import com.baidu.hive.OTAReportLib;
import com.baidu.hive.Reporter;
import com.baidu.libarpfirewall.ArpFirewallIntentService;
import com.baidu.libarpfirewall.appwapper.ArpFixMainToNetIntentService;
import com.baidu.libkarma.KarmaUtil;
import com.baidu.libsep.SafeEnvPerceptionReceiver;
import com.baidu.libsep.SafeEnvPerceptionService;
import com.baidu.mobstat.CooperService;
import com.baidu.ned.NetEnvDetectService;
import com.baidu.otasdk.ota.OtaSdkInit;
import com.baidu.report.ReportHelp;
import com.baidu.roo.liboptmize.risksdisplay.EvaluateActivity;
import com.baidu.roo.liboptmize.update.UpdateReceiver;
import com.baidu.rootv.deamon.DaemonReceiver;
import com.baidu.rootv.deamon.DaemonService;
import com.baidu.rootv.utils.PerformanceUtil;
import com.baidu.safehttp.SafeHttp;
import com.baidu.tvsafe.IoTSecurity;
import com.baidu.tvsafe.dnsprotection.DnsProtectionSwitchService;
import com.baidu.tvsafe.dnsprotection.SafehttpBridgeService;
import com.baidu.tvshield.ac.TVH;
import com.baidu.wrapper.TvShiledInitManager;
import com.baidu.xray.agent.XraySDK;
import com.marswin89.marsdaemon.DaemonApplication;
import com.marswin89.marsdaemon.DaemonConfigurations;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main Application
 */
public class RooApp extends DaemonApplication {

  /**
   * Built during application construction, so posted tasks run on the main thread's looper.
   */
  Handler handler = new Handler();

  private void initReport() {
    ReportHelp.INSTANCE.init(this, ChannelUtil.getChannel(getApplicationContext()));
  }

  private void initXray() {
    // Starts crash reporting and configures it: 5 recorded behaviours, screenshots, uploads on any
    // network, 500 logcat lines and native crash capture.
    XraySDK.withApplicationToken("YOUR_XRAY_APP_TOKEN").start(this);
    XraySDK.setEnableLog(true);
    XraySDK.setBehaviorRecordLimit(5);
    XraySDK.setCollectScreenshot(true);
    XraySDK.setUploadCrashOnlyWifi(false);
    XraySDK.setChannel(ChannelUtil.getChannel(this));
    XraySDK.setLogcatLineCount(500);
    XraySDK.openNativeCrashHandler();
  }

  private void scheduleNetStop() {
    // 10000 ms gives ten seconds before the net services are stopped.
    handler.postDelayed(new StopNetServicesTask(this), 10000);
  }

  private void scheduleSelfKill() {
    handler.postDelayed(new KillSelfTask(this), 1000);
  }

  /**
   * Counts net process launches per window of more than 24 hours (86,400,000 ms). On the first
   * launch the stored time defaults to now, so nothing is reported and the count becomes 1.
   * Example: count 5 and last report 25 hours ago sends 5, then stores now and 1, counting this
   * launch.
   */
  private void reportNetProcessLaunch() {
    final long currentTime = System.currentTimeMillis();
    final long lastReportTime = SPUtil
      .get(getApplicationContext(), "netprocesslastreporttime", currentTime);
    final int currentProcessLaunchCount = SPUtil
      .get(getApplicationContext(), "netprocesslaunchcount", 0);
    if (currentTime - lastReportTime > 24 * 60 * 60 * 1000L) {
      Reporter.getInstance().reportLaunchNetProcess(currentProcessLaunchCount);
      SPUtil.put(getApplicationContext(), "netprocesslastreporttime", currentTime);
      SPUtil.put(getApplicationContext(), "netprocesslaunchcount", 1);
    } else {
      // Rewriting the unchanged time persists the default on the first launch, so the window
      // starts then.
      SPUtil.put(getApplicationContext(), "netprocesslastreporttime", lastReportTime);
      SPUtil.put(getApplicationContext(), "netprocesslaunchcount",
        currentProcessLaunchCount + 1);
    }
  }

  /**
   * Called by StopNetServicesTask. Each stopService call is wrapped separately so one failure does
   * not skip the rest; the Tvshield service is stopped by class name, then the process kills
   * itself a second later.
   */
  final void stopNetServices() {
    BDLog.w("RooApp", "stopAllNetService");
    Class<?> toStopServiceClzs[] = new Class[]{
      ArpFirewallIntentService.class,
      ArpFixMainToNetIntentService.class,
      DnsProtectionSwitchService.class,
      SafehttpBridgeService.class,
      DnsFixCallMainToRemote.class,
      DnsProtectCallback.class,
      NetEnvDetectService.class,
      AutoCleanService.class
    };
    for (Class<?> toStop : toStopServiceClzs) {
      try {
        stopService(new Intent(getApplicationContext(), toStop));
      } catch (Exception ignored) {
      }
    }

    Intent intent = new Intent();
    intent.setClassName(getApplicationContext().getPackageName(), "com.baidu.tvshield.TvshieldService");
    stopService(intent);

    scheduleSelfKill();
  }

  @Override
  public void attachBaseContextByDaemon(Context base) {
    // Installed first so classes in secondary dex files can load during the calls that follow.
    MultiDex.install(this);
    IoTSecurity.attachBaseContext(this);

    if (ProcessUtil.isUIProcess()) {
      PerformanceUtil.mark();
    }

    //provide context to ota sdk
    OtaSdkInit.INSTANCE.attachBaseContext(base);
  }

  @Override
  protected DaemonConfigurations getDaemonConfigurations() {
    // Fixed package name, so the process names below are built from it rather than from
    // getPackageName().
    String packageName = getDaemonPackageName();

    DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
      packageName + ":remote",
      SafeEnvPerceptionService.class.getCanonicalName(),
      SafeEnvPerceptionReceiver.class.getCanonicalName()
    );
    DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
      packageName + ":daemon",
      DaemonService.class.getCanonicalName(),
      DaemonReceiver.class.getCanonicalName()
    );

    // The two configurations name the process, service and receiver for the ":remote" and
    // ":daemon" processes.
    return new DaemonConfigurations(configuration1, configuration2, null);
  }

  public String getMtjGuid(Context context) {
    // A new CooperService is created on every call.
    CooperService service = new CooperService();
    return service.getCUID(context, true);
  }

  /**
   * Only the net process registers with EventBus, so only it receives this event, on the main
   * thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handlerFixDnsChangeEvent(NetEnvDetectService.NetDetectFinishEvent event) {
    BDLog.w("RooApp", "net detect finish ,kill net process");
    scheduleNetStop();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Stays true until the "popup_privacy" preference is stored as true; while true, IoTSecurity,
    // Utility and Reporter are not initialised here and the later reports and service starts are
    // skipped.
    EvaluateActivity.isFirstPermitted = !SPUtil.get(this, "popup_privacy", false);
    AppCtxHolder.init(getApplicationContext());
    if (!EvaluateActivity.isFirstPermitted) {
      IoTSecurity.onApplicationCreate(this, this.getPackageName(), "");
      Utility.init(getApplicationContext());
      Reporter.getInstance().init(getApplicationContext(), false, new OTAReportLib());
    }

    // Must run before the isXxxProcess checks below, which depend on it.
    ProcessUtil.init(getApplicationContext());

    //suppress the hidden API warning on Android 9.0+
    if (Build.VERSION.SDK_INT >= 28) {
      disableHiddenApiWarning();
    }

    //nothing more to set up in the daemon process
    if (ProcessUtil.isDeamonProcess()) {
      return;
    }

    initXray();

    // for ota sdk process
    if (ProcessUtil.isOtaSDkProcess()) {
      // Has to precede configProduct, which reads the product id and pass that init selects from
      // the channel.
      UpdateReceiver.init(ChannelUtil.getChannel(getApplicationContext()));
      OtaSdkInit.INSTANCE.onCreate(this);
      OtaSdkInit.INSTANCE.configProduct(UpdateReceiver.getUpdateProductId(),
        UpdateReceiver.getUpdatePidPass(),
        ChannelUtil.getChannel(getApplicationContext()));
    }

    BDLog.setLogEnable(true);

    // The remote process only reports its launch and skips the HTTP, preference and report set-up
    // below.
    if (ProcessUtil.isRemoteProcess()) {
      if (!EvaluateActivity.isFirstPermitted) {
        Reporter.getInstance().reportRemoteLaunch();
      }

      return;
    }

    // 初始化Http库
    SafeHttp.init(getApplicationContext());
    SharedPreferenceUtil.INSTANCE.init(getApplicationContext());
    initReport();

    if (ProcessUtil.isUIProcess()) {
      XraySDK.appLife();
      if (!EvaluateActivity.isFirstPermitted) {
        startService(new Intent(getApplicationContext(), SafeEnvPerceptionService.class));
      }
      AccessibilityCloser.disableAccessibility(getApplicationContext());
    } else if (ProcessUtil.isNetProcess()) {
      XraySDK.appLife();
      TVH.init(getApplicationContext(), "YOUR_TVH_APP_ID", "YOUR_TVH_APP_KEY", 1);
      if (!EvaluateActivity.isFirstPermitted) {
        TvShiledInitManager.initTvFh(getApplicationContext());
        KarmaUtil.remoteCheckKarmaUpdate(getApplicationContext());
        reportNetProcessLaunch();
      }
      // Registration enables handlerFixDnsChangeEvent, which starts the timed shutdown of this
      // process.
      EventBus.getDefault().register(this);
    }
  }

  /**
   * Android 9.0 以上需要针对 mHiddenApiWarningShown 通知进行取消
   */
  private void disableHiddenApiWarning() {
    // Sets the private flag on the current ActivityThread through reflection; any failure is
    // printed and start-up continues.
    try {
      Class cls = Class.forName("android.app.ActivityThread");
      Method decl = cls.getDeclaredMethod("currentActivityThread");
      decl.setAccessible(true);
      Object activityThread = decl.invoke(null);
      Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
      mHiddenApiWarningShown.setAccessible(true);
      mHiddenApiWarningShown.setBoolean(activityThread, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private String getDaemonPackageName() {
    String packageName = "com.baidu.rootv";

    return packageName;
  }

}
