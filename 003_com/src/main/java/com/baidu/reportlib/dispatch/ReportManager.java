/*
 * Entry point that turns report events into JSON batches, queues them in a QueuedReportCache and
 * uploads them. send and setAppKey hand data to a single-thread enqueue executor that runs
 * SubmitTask. SubmitTask stores the data, registers the listener and, for urgent data, starts one
 * UploadTask on sendExecutor. UploadTask drains the cache through getRealUrl and PayloadSender,
 * while a fixed-rate ReportTimer periodically schedules a FlushTask. failCount, sending and
 * listeners are the state these tasks share.
 */
package com.baidu.reportlib.dispatch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.Logger;
import com.baidu.reportlib.core.QueuedReportCache;
import com.baidu.reportlib.lib.IReportListener;
import com.baidu.reportlib.sender.ReportController;
import com.baidu.reportlib.sender.ReportSender;
import com.baidu.reportlib.util.ProcessUtils;
import com.baidu.reportlib.util.UrlBuilder;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportManager implements ReportSender {
  final ReportController storage;
  /**
   * Consecutive failed uploads. Only UploadTask changes it, and only while holding this object's
   * lock.
   */
  int failCount = 0;
  /**
   * True while an UploadTask is queued or running. SubmitTask sets it with compareAndSet and
   * UploadTask clears it when it ends.
   */
  AtomicBoolean sending = new AtomicBoolean(false);
  /**
   * Listeners keyed by the hashCode of their payload string. Every access happens under a lock on
   * this array.
   */
  final SparseArray<IReportListener> listeners = new SparseArray<>();
  final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
  /**
   * Single thread, so submissions reach the cache in the order they were called.
   */
  private final ExecutorService enqueueExecutor = Executors.newSingleThreadExecutor();

  public ReportManager(Context context, File cacheDir) {
    // The process name is fetched only when reporting is enabled; otherwise the cache gets an
    // empty name.
    String processName = ReportConfig.reportEnabled ? ProcessUtils.getCurrentProcessName(context) : "";
    this.storage = new QueuedReportCache(this, cacheDir, processName);
    int scheduleDelay = ReportConfig.sessionTimeoutSeconds;
    int period = ReportConfig.uploadIntervalSeconds;
    Logger.log(Log.VERBOSE, String.format("flavor:%s;scheduleDelay:%d;period=%d", "juping", scheduleDelay, period));
    ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    // Fires first after period minutes, then every period minutes. sessionTimeoutSeconds becomes
    // the timer's maximum random delay, which ReportTimer applies in minutes.
    timer.scheduleAtFixedRate(new ReportTimer(this, scheduleDelay), period, period, TimeUnit.MINUTES);
  }

  /**
   * Builds the upload URL from the first element of a batch. With no appKey it is appId plus a
   * query built from productid, sdkver, data.ch and cmdid; otherwise it is appId plus appKey.
   */
  static String getRealUrl(String data) {
    String url = "";

    try {
      JSONArray arrayObject = new JSONArray(data);
      if (arrayObject.length() > 0) {
        JSONObject dataObject = arrayObject.getJSONObject(0);
        String productid = dataObject.optString("productid");
        String sdkVer = dataObject.optString("sdkver");
        String ch = dataObject.getJSONObject("data").optString("ch");
        int cmdid = dataObject.optInt("cmdid");
        if (ReportConfig.appKey == null) {
          url = ReportConfig.appId + UrlBuilder.buildQuery(productid, sdkVer, ch, cmdid);
        } else {
          url = ReportConfig.appId + ReportConfig.appKey;
        }
      } else {
        // Thrown so that an empty array falls through to the fallback below.
        throw new Exception("JSONArray size is 0");
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      Logger.log(Log.WARN, "getRealUrl:" + exception.toString());
      // Fallback for an empty or unparsable batch, or one whose first element lacks a data object:
      // appId alone, or appId plus appKey.
      if (ReportConfig.appKey == null) {
        url = ReportConfig.appId;
      } else {
        url = ReportConfig.appId + ReportConfig.appKey;
      }
    }

    return url;
  }

  @Override
  public final void setWifiOnly(boolean enabled) {
    // The flag is passed unchanged to the cache's setEnabled.
    this.storage.setEnabled(enabled);
  }

  @Override
  public final void send(int cmdid, JSONObject contentObject, Map<String, String> eventMap, boolean immediate, IReportListener listener) {
    Logger.debug("submit_content:%d", cmdid);
    String data = buildPayload(cmdid, contentObject, eventMap);
    if (TextUtils.isEmpty(data)) {
      Logger.log(Log.WARN, "submit_content is empty");
      return;
    }
    // The limit is 8192 characters of the JSON string. Longer payloads are dropped without calling
    // the listener.
    int size = data.length();
    if (size > 8192) {
      Logger.log(Log.ERROR, String.format("submit data is too large[%d]", size));
      return;
    }
    this.enqueue(data, immediate, listener);
  }

  private void enqueue(String data, boolean immediate, IReportListener listener) {
    this.enqueueExecutor.execute(new SubmitTask(this, data, listener, immediate));
  }

  /**
   * Puts cmdid into the caller's own object and the map entries into a nested data object, then
   * wraps the result in a one-element array. For example, cmdid 7 and map {a=b} give
   * [{...,"cmdid":7,"data":{"a":"b"}}].
   */
  private static String buildPayload(int cmdid, JSONObject payloadObject, Map<String, String> paramMap) {
    if (paramMap != null && payloadObject != null) {
      try {
        JSONArray batchArray = new JSONArray();
        // cmdid -1 keeps whatever cmdid the object already has. Anything below -1, or a null map
        // or object, yields an empty string, which send rejects.
        if (cmdid >= 0) {
          payloadObject.put("cmdid", cmdid);
        } else if (cmdid < -1) {
          return "";
        }

        JSONObject dataObject = new JSONObject();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
          dataObject.put(entry.getKey(), entry.getValue());
        }

        payloadObject.put("data", dataObject);
        batchArray.put(payloadObject);
        return batchArray.toString();
      } catch (Exception exception) {
        exception.printStackTrace();
        Logger.log(Log.ERROR, exception.toString());
        return "";
      }
    } else {
      return "";
    }
  }

  @Override
  public final void setAppKey(String payload) {
    Logger.log(Log.DEBUG, "submit_string");
    this.enqueue(payload, true, null);
  }
}
