package com.baidu.reportlib.lib;

import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.ReportManager;
import com.baidu.reportlib.sender.ReportService;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * Static front end of the report library: every call goes to the one core ReportManager, which
 * configures ReportConfig, the launch throttle, the cache and the upload dispatcher in its init.
 */
public final class ReportLib {

  public static volatile boolean initialized;
  public static final ReportService inst = new ReportManager();
  private static boolean testEnv;
  private static String cacheDir = "";

  /**
   * Runs once; later calls return at once. setDebug and setConfig are read only here, so they must
   * be called before init.
   */
  public static void init(Context context, String device_id, String product, String version, String supply,
                          boolean debug) {
    if (initialized) {
      return;
    }
    boolean logEnabled = ReportConfig.debugEnabled || testEnv || debug;
    // The test environment overrides any configured url. A url from setConfig is Base64-decoded as
    // well, so it must be passed encoded.
    if (testEnv) {
      inst.setConfig("aHR0cDovLzEwLjE1MS4xOTkuMjc6ODA4OC9hcGkvcmVwb3J0", cacheDir);
    }
    // Sets the url, query and key, builds the product info, prefs, launch throttle and cache, and
    // starts loading the cache file on its own thread.
    inst.init(context, device_id, product, version, supply, logEnabled);
    // Set last, so report calls made before init finishes throw.
    initialized = true;
  }

  /**
   * Only takes effect if called before init.
   */
  public static void setConfig(String url, String cache) {
    cacheDir = cache;
    inst.setConfig(url, cache);
  }

  public static void setDebug(boolean enabled, boolean debug_toutiao) {
    ReportConfig.debugEnabled = enabled;
    testEnv = debug_toutiao;
  }

  /**
   * Throws before init. When blocked the event is dropped silently.
   */
  public static void report(int event, Map<String, String> map) {
    if (!initialized) {
      throw new RuntimeException("call init first");
    }
    inst.report(event, map);
  }

  /**
   * The caller's object is passed with event -1.
   */
  public static void report(JSONObject log, Map<String, String> map) {
    if (!initialized) {
      throw new RuntimeException("call init first");
    }
    inst.report(log, map);
  }

  /**
   * When blocked nothing is sent and the listener is never called.
   */
  public static void reportNow(int event, Map<String, String> map, IReportListener listener) {
    if (!initialized) {
      throw new RuntimeException("call init first");
    }
    inst.reportNow(event, map, listener);
  }

  public static void reportNow(JSONObject log, Map<String, String> map, IReportListener listener) {
    if (!initialized) {
      throw new RuntimeException("call init first");
    }
    inst.reportNow(log, map, listener);
  }

  /**
   * Submits an empty string with the immediate flag and no listener, which starts an upload of
   * what is queued.
   */
  public static void reportCache() {
    if (!initialized) {
      throw new RuntimeException("call init first");
    }
    inst.flushCache();
  }
}
