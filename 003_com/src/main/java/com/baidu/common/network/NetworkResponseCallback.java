/*
 * Turns the outcome of the probe request into CallBack reports. A transport failure gives one
 * NET_CONNECT false, while any HTTP response gives NET_CONNECT true followed by a NET_RES verdict.
 * Both methods run on the HTTP client's callback thread, so CallBack implementations are called
 * off the caller's thread.
 */
package com.baidu.common.network;

import com.baidu.common.log.BDLog;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class NetworkResponseCallback implements Callback {

  final NetworkInfoUtil util;
  final NetworkInfoUtil.CallBack callBack;

  NetworkResponseCallback(NetworkInfoUtil util, NetworkInfoUtil.CallBack callBack) {
    this.util = util;
    this.callBack = callBack;
  }

  @Override
  public void onFailure(Call call, final IOException e) {
    BDLog.i("NetworkInfoUtil", "onFailure");
    BDLog.w("NetworkInfoUtil", e.toString());

    // No NET_RES report follows a failure, so a listener waiting for one gets nothing on this
    // path.
    callBack.onNetworkAvailable(NetworkInfoUtil.CallBack.NET_CONNECT, false);
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    // Reported before the status check because reaching a server at all counts as connected, even
    // when it answers with a 500.
    callBack.onNetworkAvailable(NetworkInfoUtil.CallBack.NET_CONNECT, true);

    try {
      int code = response.code();
      BDLog.i("NetworkInfoUtil", "status code is " + code);
      if (code != 200) {
        BDLog.i("NetworkInfoUtil", "status code can't equal to 200. code is " + code);
        callBack.onNetworkAvailable(NetworkInfoUtil.CallBack.NET_RES, false);
        return;
      }

      // Reading up to 10 bytes is enough to tell an empty body from a non-empty one. If read
      // throws, the finally block still closes the response, but no NET_RES is reported.
      byte[] bytes = new byte[10];
      InputStream inputStream = response.body().byteStream();
      int read = inputStream.read(bytes);
      if (read > 0) {
        callBack.onNetworkAvailable(NetworkInfoUtil.CallBack.NET_RES, true);
      } else {
        callBack.onNetworkAvailable(NetworkInfoUtil.CallBack.NET_RES, false);
      }
    } finally {
      // Closing releases the connection for reuse, and it runs on every path, including the early
      // return for non-200 codes.
      response.close();
    }
  }
}
