package app.report.worker;

import app.report.ReportStorage;

/**
 * Loads the report cache file into the send queue, off the calling thread.
 */
public final class ReportWorker implements Runnable {

    private final ReportStorage storage;
    private final boolean delay;

    /**
     * delay true waits a random few seconds first, so that many clients do not upload at once.
     */
    public ReportWorker(ReportStorage storage, boolean delay) {
        this.storage = storage;
        this.delay = delay;
    }

    @Override
    public void run() {
        storage.load(delay);
    }
}
