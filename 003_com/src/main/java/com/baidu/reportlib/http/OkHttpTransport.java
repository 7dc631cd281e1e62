/*
 * Implements the transport with OkHttp. Timeouts go into one static builder shared by all
 * instances, and the client is built from it on the first execute2 and reused afterwards. Headers
 * and body are held per instance until execute2 sends them. The response is kept so that readBody
 * and close can use it.
 */
package com.baidu.reportlib.http;

import android.util.Log;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayOkHttpInstrument;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Instrumented
final class OkHttpTransport implements HttpTransport {
  private final String url;
  private final HashMap<String, String> headers = new HashMap<>();
  /**
   * Offers HTTP/2 first, falling back to HTTP/1.1.
   */
  private static final OkHttpClient.Builder clientBuilder = new okhttp3.OkHttpClient.Builder().protocols(Arrays.asList(new Protocol[]{Protocol.HTTP_2, Protocol.HTTP_1_1}));
  private static OkHttpClient client;
  private String requestBody;
  private Response response;

  OkHttpTransport(String url) {
    this.url = url;
  }

  @Override
  public final int execute2(final int timeout, final String URL) throws IOException {
    if (client == null) {
      client = clientBuilder.build();
    }

    Request.Builder requestBuilder = new Request.Builder().url(this.url);
    switch (URL) {
      case "GET":
        requestBuilder.get();
        break;
      case "POST":
        // Headers are attached only for POST.
        if (!this.headers.isEmpty()) {
          requestBuilder.headers(Headers.of(this.headers));
        }

        // A null media type sends the body without a Content-Type.
        requestBuilder.post(RequestBody.create(null, this.requestBody));
        break;
      default:
        break;
    }

    this.response = XrayOkHttpInstrument.newCall(client, requestBuilder.build()).execute();
    int code = this.response.code();
    Log.i("reporter", "protocol " + this.response.protocol());

    return code;
  }

  @Override
  public final void close() {
    if (this.response != null) {
      this.response.close();
    }

  }

  @Override
  public final void setReadTimeout(final int timeoutMillis) {
    // Changes the shared builder, so it affects every instance and only clients built after the
    // change.
    clientBuilder.readTimeout((long)timeoutMillis, TimeUnit.MILLISECONDS);
  }

  @Override
  public final void setBody(String body) {
    this.requestBody = body;
  }

  @Override
  public final void addHeader(String name, String value) {
    this.headers.put(name, value);
  }

  @Override
  public final void setConnectTimeout(final int timeoutMillis) {
    clientBuilder.connectTimeout((long)timeoutMillis, TimeUnit.MILLISECONDS);
  }

  @Override
  public final String readBody() {
    String responseBody = null;

    try {
      // Returns null if there is no response yet or reading fails. OkHttp bodies can be read only
      // once, so a second call also returns null.
      responseBody = this.response.body().string();
    } catch (Exception exception) {
      exception.printStackTrace();
    }

    return responseBody;
  }
}
