/*
 * Encrypts one report with AesCipher, POSTs it through a ClientHolder's client, and maps the JSON
 * reply's errno to the result code that UploadTask reads.
 */
package com.baidu.reportlib.dispatch;

import android.text.TextUtils;

import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.AesCipher;
import com.baidu.reportlib.core.ClientHolder;
import com.baidu.reportlib.core.Logger;

import org.json.JSONObject;

final class PayloadSender {
  // Returns 0 when the server accepted the report, -1 when it rejected it,
  // 1 when nothing was sent or no reply body was received.
  static int send(String url, byte[] secretKey, String plainBody) {
    String encrypted = AesCipher.encrypt(plainBody, secretKey);
    int result = 1;
    ClientHolder holder = null;
    // An empty ciphertext means encryption failed, so nothing is sent.
    if (TextUtils.isEmpty(encrypted)) {
      Logger.log(5, "report encrypt error");
      return 1;
    }
    if (ReportConfig.debugEnabled) {
      // In debug mode both the plaintext and the ciphertext are logged.
      Logger.warn("report:dec=%s,enc=%s", plainBody, encrypted);
    }
    try {
      holder = new ClientHolder(url);
      // Timeouts and body are set on the client before execute2 runs the request.
      holder.client.readTimeout = 10000;
      holder.client.connectTimeout = 6000;

      holder.client.body = encrypted;
      int code = holder.client.execute2(1, "POST");

      String body = holder.client.readBody();
      // An empty or missing body leaves result at 1. A body without a parsable integer errno
      // counts as a rejection (-1).
      if (!TextUtils.isEmpty(body)) {
        try {
          int errno = new JSONObject(body).getInt("errno");
          result = errno == 0 ? 0 : -1;
          if (errno != 0) {
            Logger.log(5, "report error:" + body);
          }
        } catch (Exception exception) {
          result = -1;
          Logger.warn("report error:%s,%s", body, exception.toString());
          exception.printStackTrace();
        }
      }
      Logger.log(3, "report result:code=" + code + ",msg=" + body);
    } catch (Exception exception) {
      Logger.log(5, "report error:" + exception.toString());
      exception.printStackTrace();
    } finally {
      // Once the holder exists, close runs whether or not the request succeeded.
      if (holder != null) {
        holder.client.close();
      }
    }

    return result;
  }
}
