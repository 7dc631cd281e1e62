/*
 * Decides whether HttpDNS answers should be used and reports usage counts, both through a remote
 * IDnsprotectionInterface service reached via DnsBinderFetcher. recordUsage puts a record on a
 * queue that one reporter thread drains. A scheduled executor periodically puts an upload task on
 * the same queue, so the counters change only on the reporter thread. Only an upload connects the
 * shared service reference; isSwitchOn reuses it and drops it after a remote failure, and the next
 * upload reconnects.
 */
package com.baidu.safehttp.httpdns;

import android.os.RemoteException;

import com.baidu.safehttp.log.Logger;
import com.baidu.tvsafe.dnsprotection.IDnsprotectionInterface;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class DnsUsageSwitch {

    private final static class UsageReporter implements Runnable{

        private final static class UsageRecord implements Runnable {
            private final boolean counted;

            @Override
            public void run() {
                UsageReporter.usageCount += 1;
                if (counted) {
                    UsageReporter.flaggedCount += 1;
                }
            }

            private UsageRecord(boolean counted) {
                this.counted = counted;
            }
        }

        private static ScheduledExecutorService scheduler;

        private static LinkedBlockingQueue<Runnable> pendingQueue = new LinkedBlockingQueue<>();

        private static int usageCount;

        private static int flaggedCount;

        private final static class FlushTask implements Runnable {
            private final static class UploadTask implements Runnable {
                @Override
                public void run() {
                    // With nothing counted, nothing is sent and no connection is attempted.
                    if (usageCount == 0) {
                        Logger.info(TAG, "No usage, return");
                        return;
                    }
                    if (service == null) {
                        service = IDnsprotectionInterface.Stub.asInterface(DnsBinderFetcher.fetchDnsBinder(DnsHelper.appContext));
                    }
                    if (service != null) {
                        try {
                            // Example: five lookups with two empty answers send (5, 2) and both
                            // counters return to zero; on RemoteException they are kept and keep
                            // growing until a later upload succeeds.
                            service.notifyUsage(usageCount, flaggedCount);
                            usageCount = 0;
                            flaggedCount = 0;
                        } catch (RemoteException e) {
                            Logger.warning(TAG, "Notify usage failed, the data will be merged and report next time");
                            e.printStackTrace();
                            // reset to null for the next flush to reconnect.
                            service = null;

                        }

                    } else {
                        Logger.warning(TAG, "Not connected to remote service");
                    }
                }
            }
            public void run() {
                // Only enqueues, so the upload runs on the reporter thread in order with pending
                // records.
                pendingQueue.add(new UploadTask());
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // take blocks until a record or upload task arrives, then it runs on this
                    // thread.
                    Runnable r = pendingQueue.take();
                    if (r == null) {
                        return;
                    }
                    r.run();
                }
            } catch (InterruptedException e) {
                // interruption stops the reporter thread
            }
        }

        private UsageReporter() {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The initial delay, new Random().nextInt() % 31, lies between -30 and 30 seconds, and
            // the executor treats a negative delay as zero; each later flush starts 30 seconds
            // after the previous one ends.
            scheduler.scheduleWithFixedDelay(new FlushTask(), new Random().nextInt() % 31, 30, TimeUnit.SECONDS);
        }

        static void enqueue(boolean flaged) {
            pendingQueue.add(new UsageRecord(flaged));
        }
    }

    private enum SwitchState {
        UNKNOWN,    // bind service unfinished or bind service failed
        ON,
        OFF,
        EXCEPTION
    }

    private final static String TAG = "Switch";
    private volatile static SwitchState state = SwitchState.UNKNOWN;

    private volatile static IDnsprotectionInterface service;

    static void startUsageReporter() {
        Thread usageReporter = new Thread(new UsageReporter(), "UsageStaticsNotifier");
        usageReporter.start();

    }

    static boolean isSwitchOn() {
        // EXCEPTION is final: once it is reached, calls return false without contacting the
        // service again.
        if (state == SwitchState.EXCEPTION) {
            return false;
        }

        try {
            // This method never connects the service itself, so before the first successful upload
            // the state stays UNKNOWN and the switch reads as on.
            if (service != null) {
                Logger.info(TAG, "service already connected");
                // remote state: 1 = on, 2 = off, 3 = exception; other values keep the last state
                switch (service.getState()) {
                    case 1:
                        state = SwitchState.ON;
                        break;
                    case 2:
                        state = SwitchState.OFF;
                        break;
                    case 3:
                        state = SwitchState.EXCEPTION;
                        break;
                }

            } else {
                Logger.warning(TAG, "service not connected");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // reset to null for the next flush to reconnect.
            service = null;
        }

        // UNKNOWN counts as on, so HttpDNS stays in use while the service is unreachable.
        return (state == SwitchState.ON) || (state == SwitchState.UNKNOWN);
    }

    static void recordUsage(boolean flag) {
        UsageReporter.enqueue(flag);
    }

}
