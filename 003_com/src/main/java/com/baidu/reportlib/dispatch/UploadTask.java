/*
 * Drains the report cache on sendExecutor. For each entry from getEndpoint it builds the URL,
 * sends the entry, updates the cache and the listener, and tracks consecutive failures. It holds
 * the manager's lock for the whole loop and clears sending when done, so a later urgent submit can
 * start a new run.
 */
package com.baidu.reportlib.dispatch;

import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.core.Logger;
import com.baidu.reportlib.lib.IReportListener;

import java.util.Random;

final class UploadTask implements Runnable {
  final ReportManager manager;

  UploadTask(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public final void run() {
    Logger.log(2, "thread_start");
    ReportManager reporter = this.manager;
    synchronized(reporter) {
      // The loop ends when getEndpoint returns null, or after maxRetries consecutive failures.
      for (String data = reporter.storage.getEndpoint(); data != null; data = reporter.storage.getEndpoint()) {
        String url = ReportManager.getRealUrl(data);
        if (ReportConfig.debugEnabled) {
          Logger.debug("report url:%s", url);
        }

        new PayloadSender();
        int errCode = PayloadSender.send(url, ReportConfig.secretKey, data);
        boolean sucess = errCode == 0;
        // True when the server answered (0 or -1); false when nothing was sent or no reply came
        // back (1).
        reporter.storage.setEnabledWithReason(errCode != 1, data);
        String msgString = "" + data.length();
        if (ReportConfig.debugEnabled) {
          msgString = data;
        }

        if (sucess) {
          Logger.log(4, "report success:" + msgString);
        } else {
          Logger.log(5, "report failed:" + msgString);
        }

        synchronized(reporter.listeners) {
          int hashCode = data.hashCode();
          IReportListener reportListener = reporter.listeners.get(hashCode);
          // A listener is removed only after success. After a failure it stays registered and is
          // called again if the same data is retried.
          if (reportListener != null) {
            if (sucess) {
              reporter.listeners.remove(hashCode);
            }

            reportListener.onResult(sucess);
          }
        }

        if (sucess) {
          reporter.failCount = 0;
        } else {
          ++reporter.failCount;
        }

        // Reaching the limit flushes the cache and stops this run.
        if (reporter.failCount >= ReportConfig.maxRetries) {
          Logger.log(5, "report tried timeout");
          reporter.storage.flush();
          break;
        }

        if (ReportConfig.crashReportEnabled) {
          try {
            // nextInt(6) gives 0 to 5, so the pause lasts 2000 to 7000 ms.
            Thread.sleep((long)(new Random(System.currentTimeMillis()).nextInt(6) * 1000 + 2000));
          } catch (Exception exception) {
            exception.printStackTrace();
          }
        }
      }

      // Reset so that the next run starts with a clean failure count.
      reporter.failCount = 0;
      reporter.sending.getAndSet(false);
      Logger.log(2, "thread_end");
    }
  }
}
