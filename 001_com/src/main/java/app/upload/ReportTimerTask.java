/*
 * Runs on the ticker's schedule, resets the storage's loaded flag and starts a ReportWorker thread
 * over the manager's storage.
 */
package app.upload;

import app.report.LogUtil;
import app.report.ReportStorage;
import app.report.worker.ReportWorker;

public class ReportTimerTask implements Runnable {

    public final ReportTicker manager;

    public ReportTimerTask(ReportTicker manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        LogUtil.log(3, "timer run-begin");

        ReportStorage storage = (ReportStorage) ((ReportManager) manager.reportManager).storage;
        // The size-load mark is cleared before the worker thread loads the cache.
        storage.loaded = false;
        // Each run starts its own thread and does not wait for it, so runs can overlap.
        new Thread(new ReportWorker(storage, false)).start();

        LogUtil.log(3, "timer run-end");
    }
}
