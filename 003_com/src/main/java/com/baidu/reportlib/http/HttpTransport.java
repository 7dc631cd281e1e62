/*
 * Request operations: set timeouts, body and headers, run execute2 with a method string, then read
 * the body and close.
 */
package com.baidu.reportlib.http;

import java.io.IOException;

interface HttpTransport {

  void addHeader(String name, String value);

  void close();

  int execute2(final int method, final String URL) throws IOException;

  String readBody();

  void setBody(String body);

  void setConnectTimeout(final int timeoutMillis);

  void setReadTimeout(final int timeoutMillis);
}
