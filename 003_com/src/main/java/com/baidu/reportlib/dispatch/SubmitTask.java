/*
 * Runs on ReportManager's enqueue executor. It registers the listener, stores the data in the
 * cache, and for urgent data starts an UploadTask unless one is already pending.
 */
package com.baidu.reportlib.dispatch;

import com.baidu.reportlib.core.Logger;
import com.baidu.reportlib.lib.IReportListener;

final class SubmitTask implements Runnable {
  final ReportManager manager;
  final String data;
  final IReportListener listener;
  final boolean urgent;

  SubmitTask(ReportManager manager, String data, IReportListener listener, boolean urgent) {
    this.manager = manager;
    this.data = data;
    this.listener = listener;
    this.urgent = urgent;
  }

  @Override
  public final void run() {
    if (this.listener != null) {
      synchronized(this.manager.listeners) {
        // Keyed by hashCode, so identical payloads share one slot and a newer listener replaces
        // the older one.
        this.manager.listeners.put(this.data.hashCode(), this.listener);
      }
    }

    this.manager.storage.enqueue(this.data, this.urgent);
    // compareAndSet lets only one caller start an upload until UploadTask clears sending.
    if (this.urgent && !this.manager.storage.isRunning() && this.manager.sending.compareAndSet(false, true)) {
      Logger.log(2, "thread_starting");
      this.manager.sendExecutor.execute(new UploadTask(this.manager));
    }

  }
}
