/*
 * Wraps one OkHttpClient per instance, enqueues GET requests asynchronously through
 * XrayOkHttpInstrument, and cancels calls by request tag. Timeouts default to 10 seconds each or
 * are given in seconds. The tag attached in get is the key that stop later matches.
 */
package com.baidu.common.network;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayOkHttpInstrument;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@Instrumented
public class OkHttpUtil {

  private OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
      .writeTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
      .build();

  public OkHttpUtil() {
    client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
  }

  /**
   * All three values are in seconds, e.g. (5, 10, 30) gives a 5 s connect, 10 s write and 30 s
   * read timeout.
   */
  public OkHttpUtil(long connectTimeout, long writeTimeout, long readTimeout) {
    client = new OkHttpClient.Builder()
        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
        .writeTimeout(writeTimeout, TimeUnit.SECONDS)
        .readTimeout(readTimeout, TimeUnit.SECONDS)
        .build();
  }

  public void get(String url, String tag, Callback callback) {
    Request request = new Request.Builder().url(url).tag(tag).build();
    // enqueue returns at once, and the callback runs later on the client's dispatcher thread.
    XrayOkHttpInstrument.newCall(client, request).enqueue(callback);
  }

  public void get(Request request, Callback callback) {
    XrayOkHttpInstrument.newCall(client, request).enqueue(callback);
  }

  /**
   * Checks both queued and running calls, since a call waiting for a dispatcher slot is not yet
   * running. Tags are compared with equals, so only calls whose tag matches exactly are cancelled.
   */
  public void stop(String tag) {
    for (Call call : client.dispatcher().queuedCalls()) {
      if (call.request().tag().equals(tag)) {
        call.cancel();
      }
    }
    for (Call call : client.dispatcher().runningCalls()) {
      if (call.request().tag().equals(tag)) {
        call.cancel();
      }
    }
  }
}
