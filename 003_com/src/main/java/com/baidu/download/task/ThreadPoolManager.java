/*
 * Runs download threads on a fixed pool of six and counts how many are active. addThread submits
 * one DownloadThread per call while blocks remain and the count is under the config's cap.
 * threadExited and stopIfLast lower the count, and stopIfLast shuts the pool down when the count
 * reaches zero. pauseThreads cancels at most one running future and forceStop interrupts all of
 * them; startThread rebuilds the pool after a shutdown so a retry can run.
 */
package com.baidu.download.task;

import com.baidu.download.core.DownloadConfig;
import com.baidu.download.common.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ThreadPoolManager {

    /**
     * Raised by addThread and lowered by threadExited and stopIfLast, all under this object's
     * lock.
     */
    private volatile int activeCount = 0;
    private ThreadPoolExecutor executor = createExecutor();
    /**
     * Grows with every submission and is never cleared, so its size numbers each new thread.
     */
    private final List<Future<Boolean>> futures = new LinkedList<>();

    private ThreadPoolExecutor createExecutor() {
        // Six core threads with no timeout and an unbounded queue, so extra submissions wait
        // rather than being rejected.
        return new ThreadPoolExecutor(6, 6,
            0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    void startThread(final DownloadConfig config, final File file) {
        // stopIfLast and forceStop leave the pool shut down, so a retry needs a new one.
        if (executor.isShutdown()) {
            executor = createExecutor();
        }
        this.addThread(config, file);
    }

    /*package*/void addThread(final DownloadConfig config, final File file) {
        synchronized (this) {
            // No queued blocks means no new thread.
            if (config.getThreadCount() == 0) {
                Logger.verbose("addThread no need");
                return;
            }
            // At most getRetries threads run; a download of unknown length (getRetries 0) still
            // gets its one thread.
            if (activeCount >= Math.max(1, config.getRetries())) {
                Logger.verbose("threadPool is full");
                return;
            }
            try {
                DownloadThread thread = new DownloadThread(futures.size(), config, file);
                // Boolean.TRUE is the future's result on normal completion.
                futures.add(executor.submit(thread, Boolean.TRUE));
                activeCount++;
                Logger.debug("addThread");
            } catch (Exception e) {
                // If submit throws, the count stays unchanged.
                Logger.verbose("addThread fail=%s", e.toString());
            }
        }
    }

    /*package*/void threadExited() {
        synchronized (this) {
            --activeCount;
        }
    }

    /*package*/boolean stopIfLast() {
        synchronized (this) {
            try {
                // Only the call that brings the count to zero waits for the pool, up to 10 s, and
                // returns true.
                if (--activeCount == 0) {
                    executor.shutdown();
                    //等待线程结束，最多10秒
                    long start = System.currentTimeMillis();
                    executor.awaitTermination(10L, TimeUnit.SECONDS);
                    Logger.verbose("waitComplete time=%d", System.currentTimeMillis() - start);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only reachable after the count has dropped to 0 and the pool was shut down.
                return true;
            }
            return false;
        }
    }

    /*package*/int getActiveCount() {
        synchronized (this) {
            return this.activeCount;
        }
    }

    /*package*/void pauseThreads() { //暂停一个下载线程
        synchronized (this) {
            Logger.verbose("pauseThread");
            if (activeCount > 1) { // 至少保留一个线程
                // Walks futures in submission order: finished ones, and ones finishing within 5
                // ms, are skipped, and the first one still running is cancelled with interruption.
                for (Future<Boolean> future : futures) {
                    try {
                        if (!future.isDone()) {
                            future.get(5L, TimeUnit.MILLISECONDS);
                        }
                        continue;
                    } catch (TimeoutException e) { //仍在运行的线程，取消它
                        future.cancel(true);
                    } catch (Exception e) {
                        Logger.verbose("pauseThread fail=%s", e.toString());
                    }
                    // Stops after one cancel or one error, so each call removes at most one
                    // thread.
                    break; //取消一个线程或出错后结束
                }
            }else {
                Logger.warn("pauseThread no more");
            }
        }
    }

    /*package*/void forceStop() {
        synchronized (this) {
            try {
                // Interrupts running threads and drops queued ones, then waits up to 10 s;
                // activeCount is left unchanged here.
                executor.shutdownNow();
                long start = System.currentTimeMillis();
                executor.awaitTermination(10L, TimeUnit.SECONDS);
                Logger.verbose("waitPause time=%d", System.currentTimeMillis() - start);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
