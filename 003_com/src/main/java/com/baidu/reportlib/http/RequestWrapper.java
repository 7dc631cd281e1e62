/*
 * Front for OkHttpTransport that buffers timeouts, body and headers in its own fields. It applies
 * them to the wrapped transport only when execute2 is called.
 */
package com.baidu.reportlib.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class RequestWrapper implements HttpTransport {

  /**
   * -1 means unset; only positive timeouts are forwarded.
   */
  public int readTimeout = -1;
  public int connectTimeout = -1;
  /**
   * A null body is not forwarded, so the transport keeps any body it was given earlier.
   */
  public String body = null;
  private final HttpTransport transport;
  private Map<String, String> headers = new HashMap<>();

  public RequestWrapper(String url) {
    this.transport = new OkHttpTransport(url);
  }

  @Override
  public final String readBody() {
    return this.transport.readBody();
  }

  @Override
  public final void close() {
    this.transport.close();
  }

  @Override
  public final int execute2(final int timeout, final String URL) throws IOException {
    HttpTransport transport = this.transport;
    if (this.readTimeout > 0) {
      transport.setReadTimeout(this.readTimeout);
    }

    if (this.connectTimeout > 0) {
      transport.setConnectTimeout(this.connectTimeout);
    }

    if (this.body != null) {
      transport.setBody(this.body);
    }

    // Every header is added again on each call; the transport's map overwrites entries with the
    // same name.
    for (String key : this.headers.keySet()) {
      transport.addHeader(key, this.headers.get(key));
    }

    // Both arguments are passed through unchanged.
    return transport.execute2(timeout, URL);
  }

  @Override
  public final void setReadTimeout(final int timeoutMillis) {
    this.readTimeout = timeoutMillis;
  }

  @Override
  public final void setBody(String body) {
    this.body = body;
  }

  @Override
  public final void addHeader(String name, String value) {
    this.headers.put(name, value);
  }

  @Override
  public final void setConnectTimeout(final int timeoutMillis) {
    this.connectTimeout = timeoutMillis;
  }
}
