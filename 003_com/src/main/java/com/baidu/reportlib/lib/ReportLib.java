package com.baidu.reportlib.lib;

import app.upload.ReportTimerTask;
import app.upload.ReportManager;
import app.upload.SignUtil;
import app.upload.Uploader;
import app.upload.channel.MqLauncher;
import app.storage.ReportCache;
import app.storage.LaunchWatcher;
import app.report.ReportClient;
import app.report.WatchListener;
import app.config.Settings;
import app.core.AbstractReportClient;
import app.core.UploadStartTask;
import app.prefs.PrefsHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class ReportLib {

  public static volatile boolean initialized;
  public static final ReportClient inst = new ReportManager();

  /**
   * Runs once; later calls return at once. setDebug and setConfig are read only here, so they must
   * be called before init.
   */
  public static void init(Context context, String device_id, String product, String version, String supply,
                          boolean debug) {
    if (initialized) {
      return;
    }
    boolean logEnabled = Settings.debug || Settings.testEnv || debug;
    ReportManager manager = (ReportManager) inst;
    manager.deviceId = device_id;
    manager.version = version;
    manager.context = context;
    // Null or empty device_id is stored as "", never null.
    if (TextUtils.isEmpty(device_id)) {
      manager.deviceId = "";
      ReportTimerTask.log(5, "invalid device_id");
    }
    // The test environment overrides any configured url. A url from setConfig is Base64-decoded as
    // well, so it must be passed encoded.
    String url = new String(Base64.decode(Settings.testEnv ? "aHR0cDovLzEwLjE1MS4xOTkuMjc6ODA4OC9hcGkvcmVwb3J0"
        : TextUtils.isEmpty(manager.url) ? "aHR0cHM6Ly9vdGEuYmFpZHUuY29tL2FwaS9yZXBvcnQ=" : manager.url,
        Base64.NO_WRAP));
    String agent = SignUtil.sign(product, version, supply, -1);
    Settings.logEnabled = logEnabled;
    Settings.logLevel = 3;
    Settings.url = url;
    Settings.key = ReportManager.key;
    Settings.agent = agent;
    // A failed put is only printed; productInfo keeps the keys added before it.
    JSONObject info = new JSONObject();
    try {
      info.put("product", product);
      info.put("version", version);
      info.put("supply", supply);
      info.put("m", Build.BRAND + " " + Build.MODEL);
    } catch (Exception e) {
      e.printStackTrace();
    }
    manager.productInfo = info.toString();
    // Must follow the Settings.logEnabled assignment above.
    ReportTimerTask.enabled = Settings.logEnabled;
    // Prefs must be ready before the watcher reads PrefsHelper.ready below.
    PrefsHelper.init(context, true);
    // Falls back to the app cache dir when setConfig gave no directory.
    manager.sender = new ReportCache(context,
        TextUtils.isEmpty(manager.cacheDir) ? context.getCacheDir().getAbsoluteFile() : new File(manager.cacheDir));
    LaunchWatcher watcher = new LaunchWatcher(null);
    manager.watcher = watcher;
    // Forbids reporting when the app is launched too often within a short time
    if (Settings.watcherPolicy) {
      watcher.start();
      int forbidTimes;
      if (PrefsHelper.ready) {
        forbidTimes = PrefsHelper.prefs.getInt("forbid_times", 0);
      } else {
        forbidTimes = 0;
      }
      ReportTimerTask.logf("get FORBID_TIMES[%d]", Integer.valueOf(forbidTimes));
      // Nothing here lowers forbid_times, so after two bursts every later init stays forbidden.
      if (forbidTimes >= 2) {
        Settings.forbidden = true;
        ReportTimerTask.logf("has forbidden!", new Object[0]);
      } else {
        int launchTimes;
        if (PrefsHelper.ready) {
          launchTimes = PrefsHelper.prefs.getInt("launch_times", 0);
        } else {
          launchTimes = 0;
        }
        ReportTimerTask.logf("get LAUNCH_TIMES[%d]", Integer.valueOf(launchTimes));
        int newLaunchTimes = launchTimes + 1;
        PrefsHelper.putInt("launch_times", newLaunchTimes);
        if (newLaunchTimes == 1) {
          PrefsHelper.putLong("first_launch_time", System.currentTimeMillis());
          ReportTimerTask.logf("set FIRST_LAUNCH_TIME[%d]", Long.valueOf(System.currentTimeMillis()));
        } else {
          // If prefs are not ready this stays 0, making diff the full epoch time, so the burst
          // check never fires.
          long firstLaunchTime = 0L;
          if (PrefsHelper.ready) {
            firstLaunchTime = PrefsHelper.prefs.getLong("first_launch_time", 0L);
          }
          ReportTimerTask.logf("get FIRST_LAUNCH_TIME[%d]", Long.valueOf(firstLaunchTime));
          long diff = System.currentTimeMillis() - firstLaunchTime;
          ReportTimerTask.logf("get diff[%d]", Long.valueOf(diff));
          // Example: launch 1 at 0 ms and launch 5 at 50000 ms give diff 50000, counting one burst
          // and restarting the launch count.
          if (newLaunchTimes >= 5 && diff <= 60000L) {
            PrefsHelper.putInt("launch_times", 0);
            ReportTimerTask.logf("set LAUNCH_TIMES[0]", new Object[0]);
            int newForbidTimes = forbidTimes + 1;
            PrefsHelper.putInt("forbid_times", newForbidTimes);
            ReportTimerTask.logf("set FORBID_TIMES[%d]", Integer.valueOf(newForbidTimes));
            if (newForbidTimes >= 2) {
              // Day stored as a yyyyMMdd long; Locale.ROOT keeps the digits ASCII so parseLong
              // succeeds.
              long forbidDay = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.ROOT)
                  .format(Long.valueOf(System.currentTimeMillis())));
              PrefsHelper.putLong("last_forbid_day", forbidDay);
              Settings.forbidden = true;
              ReportTimerTask.logf("report forbiden!", new Object[0]);
              ReportTimerTask.logf("set LAST_FORBID_DAY[%d]", Long.valueOf(forbidDay));
              WatchListener listener = watcher.listener;
              if (listener != null) {
                listener.onForbidden();
              }
            }
          } else if (diff > 60000L && forbidTimes > 0) {
            ReportTimerTask.logf("discontinuous,reset", new Object[0]);
            watcher.reset();
          } else if (newLaunchTimes > 1) {
            // Allows 15 s per launch on average: at launch 4, periods is 3, so diff over 45000 ms
            // calls reset.
            int periods = newLaunchTimes - 1;
            if (diff > periods * 15000) {
              ReportTimerTask.logf("period over %d*15 s\uff0creset", Integer.valueOf(periods));
              watcher.reset();
            }
          }
        }
      }
    }
    // Upload starts on its own thread so init does not block.
    Uploader uploader = (Uploader) ((ReportCache) manager.sender).uploader;
    uploader.paused = false;
    new Thread(new UploadStartTask(uploader, true)).start();
    // Set last, so report calls made before init finishes throw.
    initialized = true;
  }

  /**
   * Only takes effect if called before init.
   */
  public static void setConfig(String url, String cache) {
    AbstractReportClient client = (AbstractReportClient) inst;
    client.url = url;
    client.cacheDir = cache;
  }

  public static void setDebug(boolean enabled, boolean debug_toutiao) {
    Settings.debug = enabled;
    Settings.testEnv = debug_toutiao;
  }

  public static void setWatcherPolicy(boolean enabled) {
    Settings.watcherPolicy = enabled;
  }

  /**
   * Uses deviceId, version and context stored by init, so call it after init.
   */
  public static void setMQttProduct(String pid, String ps) {
    ReportManager manager = (ReportManager) inst;
    Settings.defaultMqtt = false;
    Intent intent = new Intent();
    intent.putExtra("pid", pid);
    intent.putExtra("ps", ps);
    intent.putExtra("did", manager.deviceId);
    intent.putExtra("appver", manager.version);
    MqLauncher.start(manager.context, intent);
  }

  /**
   * Throws before init. When blocked the event is dropped silently. productInfo is parsed into a
   * new object per call, and exceptions are only printed.
   */
  public static void report(int event, Map<String, String> map) {
    if (!initialized) {
      throw new RuntimeException("call init first");
    }
    ReportManager manager = (ReportManager) inst;
    if (!manager.isBlocked()) {
      try {
        ((ReportCache) manager.sender).report(event, new JSONObject(manager.productInfo), map, false, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The caller's object is passed with event -1; exceptions here are not caught.
   */
  public static void report(JSONObject log, Map<String, String> map) {
    if (!initialized) {
      throw new RuntimeException("call init first");
    }
    AbstractReportClient client = (AbstractReportClient) inst;
    if (!client.isBlocked()) {
      ((ReportCache) client.sender).report(-1, log, map, false, null);
    }
  }

  /**
   * When blocked nothing is sent and the listener is never called.
   */
  public static void reportNow(int event, Map<String, String> map, IReportListener listener) {
    if (!initialized) {
      throw new RuntimeException("call init first");
    }
    ReportManager manager = (ReportManager) inst;
    if (!manager.isBlocked()) {
      try {
        ((ReportCache) manager.sender).report(event, new JSONObject(manager.productInfo), map, true, listener);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void reportNow(JSONObject log, Map<String, String> map, IReportListener listener) {
    if (!initialized) {
      throw new RuntimeException("call init first");
    }
    AbstractReportClient client = (AbstractReportClient) inst;
    if (!client.isBlocked()) {
      ((ReportCache) client.sender).report(-1, log, map, true, listener);
    }
  }

  /**
   * Submits an empty string with the immediate flag and no listener.
   */
  public static void reportCache() {
    if (!initialized) {
      throw new RuntimeException("call init first");
    }
    AbstractReportClient client = (AbstractReportClient) inst;
    if (!client.isBlocked()) {
      ReportCache cache = (ReportCache) client.sender;
      ReportTimerTask.log(3, "submit_string");
      cache.submit("", true, null);
    }
  }
}
