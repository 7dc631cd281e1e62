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
        // The storage is disabled before the worker thread is started with it.
        storage.enabled = false;
        new Thread(new ReportWorker(storage, false)).start();

        LogUtil.log(3, "timer run-end");
    }
}
