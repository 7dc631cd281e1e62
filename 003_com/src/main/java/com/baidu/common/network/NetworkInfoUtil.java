/*
 * Probes connectivity by sending one asynchronous GET through its own OkHttpUtil and reporting the
 * outcome through a CallBack. stop cancels any probe still queued or running under the shared tag.
 */
package com.baidu.common.network;

import okhttp3.Request;

public class NetworkInfoUtil {

  public interface CallBack {
    /**
     * Passed as the type argument: NET_CONNECT reports whether a server answered at all, NET_RES
     * whether a usable response body came back.
     */
    public static int NET_CONNECT = 1;
    public static int NET_RES = 2;

    public void onNetworkAvailable(int type, boolean available);
  }

  private OkHttpUtil httpUtil = new OkHttpUtil();
  // The probe address can be set with the system property roo.probe.url.
  private Request request = new Request.Builder().url(System.getProperty("roo.probe.url", "http://www.baidu.com")).tag("resTag").build();

  public void isNetworkAvailable(CallBack callBack) {
    httpUtil.get(request, new NetworkResponseCallback(this, callBack));
  }

  public void stop() {
    httpUtil.stop("resTag");
  }
}
