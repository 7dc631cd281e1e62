/*
 * Downloads through the OkHttp-based HttpClient when OkHttp is on the classpath, and falls back to
 * HttpUtil otherwise.
 */
package com.baidu.common.network;

import com.baidu.common.log.BDLog;

import java.io.File;

public class SimpleDownloader {

  public static boolean download(String url, String target, File file) {
    try {
      // Throws ClassNotFoundException when OkHttp is absent. That exception, and any exception
      // from the OkHttp download, both lead to the HttpUtil fallback.
      Class.forName("okhttp3.Request");

      return HttpClient.instance.download(url, target, file);
    } catch (Exception e) {
      BDLog.i("SimpleDownloader", "degrade to httpurlconnection downloader");

      return HttpUtil.download(url, target, file);
    }
  }
}
