/*
 * Common contract for configuring, executing, reading and closing a request, implemented by
 * ConnectionImpl and DefaultConnection.
 */
package com.baidu.download.http;

import java.io.IOException;
import java.io.InputStream;

interface HttpConnection {

    InputStream getInputStream();

    int getContentLength();

    void close();

    void setPostData(String data);

    int execute(int flag, String method) throws IOException;

    void setReadTimeout(int timeout);

    void setHeader(String key, String value);

    void setConnectTimeout(int timeout);
}
