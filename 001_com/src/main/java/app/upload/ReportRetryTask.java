/*
 * Drains stored records one at a time through ReportManager.upload while holding the manager's
 * monitor, and pauses between attempts. Consecutive failures are counted in the manager's
 * retryCount. When that count reaches the limit, the in-memory queue is moved to storage and the
 * loop stops. At the end the task resets the count and clears the sending flag.
 */
package app.upload;

import app.report.LogUtil;
import app.report.ReportStorage;
import stat.lib.core.config.SdkFlags;
import app.report.queue.ReportStore;

import java.util.Random;

public class ReportRetryTask implements Runnable {

    public final ReportManager owner;

    public ReportRetryTask(ReportManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogUtil.log(2, "thread_start");

        synchronized (this.owner) {
            ReportStore storage = owner.storage;
            String cache = ((ReportStorage) storage).nextRecord();

            // Ends when nextRecord returns null.
            for (; cache != null; cache = ((ReportStorage) storage).nextRecord()) {
                boolean success = this.owner.upload(cache);

                if (success) {
                    this.owner.retryCount = 0;
                } else {
                    this.owner.retryCount++;
                }

                // With a limit of 3, three failures in a row stop the loop; a success in between
                // resets the count to 0.
                if (this.owner.retryCount >= SdkFlags.retryLimit) {
                    LogUtil.log(5, "report tried timeout");

                    storage = owner.storage;

                    while (((ReportStorage) storage).queue.size() > 0) {
                        String record = ((ReportStorage) storage).queue.poll();
                        ((ReportStorage) storage).save(record);
                    }

                    break;
                }

                try {
                    // Seeded from the clock on each pass, so the pause is 2000 plus 0 to 5
                    // seconds, between 2000 and 7000 ms.
                    Random random = new Random(System.currentTimeMillis());
                    int index = random.nextInt(6);
                    Thread.sleep(2000 + index * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                storage = owner.storage;
            }

            this.owner.retryCount = 0;
            // Cleared last, so enqueueWithCallback can start a new task for records added after
            // this point.
            this.owner.sending.getAndSet(false);

            LogUtil.log(2, "thread_end");
        }
    }
}
