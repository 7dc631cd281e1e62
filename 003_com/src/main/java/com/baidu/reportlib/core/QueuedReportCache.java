/*
 * FileCache subclass that moves reports between two in-memory queues and the encrypted file.
 * enqueue puts multiline data on memoryQueue and persists anything else to disk. Loading the file
 * feeds pushCache, which groups decrypted entries into batches of up to 32768 characters.
 * flushBatches merges each batch into one JSON array, puts it on retryQueue and nudges the sender.
 * getEndpoint hands the sender merged memoryQueue arrays first, then retry entries. The batch list
 * and file writes are guarded by synchronized(this).
 */
package com.baidu.reportlib.core;

import android.text.TextUtils;

import com.baidu.reportlib.cache.FileCache;
import com.baidu.reportlib.config.ReportConfig;
import com.baidu.reportlib.sender.ReportSender;
import com.baidu.reportlib.util.RandomUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QueuedReportCache extends FileCache {
    /**
     * Once the file reaches 102400 bytes, persist triggers a load.
     */
    private static final long REPORT_FLUSH_THRESHOLD = 102400L;
    private final List<String> pendingBatches = new ArrayList();
    private final Queue<String> memoryQueue = new LinkedBlockingQueue();
    private final Queue<String> retryQueue = new LinkedBlockingQueue();
    private int batchBytes = 0;
    /**
     * Set by the first threshold load and cleared only by setEnabled, so later crossings only log.
     */
    private boolean reportTriggered = false;

    public QueuedReportCache(ReportSender reportSender, File folder, String key) {
        super(reportSender, folder, key);
    }

    @Override
    public void setEnabled(boolean connected) {
        // Cleared before loading so the next threshold crossing can trigger a load again.
        reportTriggered = false;
        super.setEnabled(connected);
    }

    @Override
    public void enqueue(String data, boolean multiline) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (multiline) {
            memoryQueue.offer(data);
            // Drops the oldest entries until fewer than 102400 remain.
            while (memoryQueue.size() >= 102400) {
                Logger.log(android.util.Log.WARN, "over max size,do pop");
                memoryQueue.poll();
            }
        } else {
            persist(data);
        }
    }

    @Override
    public boolean isRunning() {
        // True only when both queues are empty.
        return memoryQueue.isEmpty() && retryQueue.isEmpty();
    }

    @Override
    public String getEndpoint() {
        // With more than one queued entry, JSON arrays are merged until at least 40 elements. One
        // array may overshoot that count. A head that fails to parse is returned alone; a later
        // entry that fails to parse ends the merge and stays queued.
        if (memoryQueue.size() > 1) {
            try {
                String head = memoryQueue.peek();
                JSONArray retArray = new JSONArray(head);
                memoryQueue.poll();
                int prevSize = retArray.length();
                while (retArray.length() < 40) {
                    String next = memoryQueue.peek();
                    if (next == null) {
                        break;
                    }
                    JSONArray nextArray;
                    try {
                        nextArray = new JSONArray(next);
                    } catch (Exception e) {
                        break;
                    }
                    memoryQueue.poll();
                    for (int i = 0; i < nextArray.length(); i++) {
                        retArray.put(nextArray.get(i));
                    }
                }
                int afterSize = retArray.length();
                Logger.debug("merge form %d to %d", prevSize, afterSize);
                return retArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Used when there are zero or one entries, or when the head failed to parse. A memory
        // entry wins, and retryQueue is polled only if that value is null or empty. Merge example:
        // arrays of 30, 30 and 5 elements give one array of 60, and the 5 stays queued.
        String value = memoryQueue.poll();
        return TextUtils.isEmpty(value) ? retryQueue.poll() : value;
    }

    /**
     * After the offer the head is dropped once the size reaches 10239. Then the sender is prompted
     * the same way flushCache does it.
     */
    private void offerRetry(String value) {
        try {
            retryQueue.offer(value);
            if (retryQueue.size() >= 10 * 1024 - 1) {
                retryQueue.poll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.reportSender.setAppKey("");
    }

    @Override
    public void setEnabledWithReason(boolean shouldWriteCache, String appKey) {
        // appKey is persisted only when shouldWriteCache is false.
        if (!shouldWriteCache) {
            persist(appKey);
        }
    }

    @Override
    public void pushCache(String currentData) {
        // Also entered from loadCache's read loop, which already holds this lock; the lock is
        // reentrant.
        synchronized (this) {
            int currentSize = currentData.length();
            Logger.debug("pushCache:%s", ReportConfig.debugEnabled ? currentData : String.valueOf(currentSize));
            // Example: with batchBytes at 30000, a 5000-character item flushes the current batch
            // first and then starts a new batch at 5000. Sizes are counted in characters, not
            // bytes.
            if (batchBytes + currentSize > LARGE_SIZE) {
                flushBatches();  // 提交批次
            }
            batchBytes += currentSize;
            pendingBatches.add(currentData);
        }
    }

    /**
     * 将队列持久化
     */
    @Override
    public void flush() {
        // Drains memoryQueue to the file. Entries that fail encryption or are too large are
        // dropped inside persist.
        while (memoryQueue.size() > 0) {
            persist(memoryQueue.poll());
        }
    }

    @Override
    public void loadCache(boolean shouldDelay) {
        // With shouldDelay, the wait is RandomUtils.randomBelow(retryIntervalSeconds) seconds;
        // otherwise there is no wait.
        int secondDelay = shouldDelay ? RandomUtils.randomBelow(ReportConfig.retryIntervalSeconds) : 0;
        int msDelay = secondDelay * 1000;

        try {
            Logger.debug("load cache-delay[%d]sec", secondDelay);
            // The sleep happens outside the lock, so persist and pushCache are not blocked while
            // waiting.
            java.lang.Thread.sleep(msDelay);
            Logger.log(android.util.Log.DEBUG, "load cache-begin");
            // Loading holds the lock so decoding and the later file delete cannot interleave with
            // persist writes.
            synchronized (this) {
                super.loadCache(shouldDelay);
            }
        } catch (java.lang.InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearCache() {
        synchronized (this) {
            // After the delete, a batch smaller than 32768 characters that is left over from
            // decoding is still moved to retryQueue.
            cacheFile.delete();
            flushBatches();
        }
    }

    /**
     * 将队列先加密然后压入缓存
     */
    private void persist(String data) {
        // Steps run in order: encrypt, append "|", drop the entry if it alone reaches 4194304,
        // then write.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        synchronized (this) {
            data = AesCipher.encrypt(data, ReportConfig.secretKey);
            if (TextUtils.isEmpty(data)) {
                Logger.log(android.util.Log.WARN, "report encrypt error");
                return;
            }
            data += "|";
            int target = data.length();
            if (exceedsLimit(target)) {
                Logger.warn("large size data=%d", target);
                return;
            }
            // Example: a file of 4190000 bytes plus a 5000-character entry reaches 4195000, which
            // is at least 4194304, so the file is truncated and holds only this entry.
            writeCache(data, exceedsLimit(target + cacheFile.length()));
            //文件大于定义的大小之后提交发送
            boolean isFull = this.cacheFile.length() >= REPORT_FLUSH_THRESHOLD;
            if (isFull && !this.reportTriggered) {
                this.reportTriggered = true;
                Logger.log(android.util.Log.WARN, "reach specific size to report");
                // Loads directly on the calling thread with no delay, while holding the lock.
                // clearCache then deletes the file just read.
                super.loadCache(false);
            } else if (isFull) {
                Logger.log(android.util.Log.WARN, "reach specific size many times,ignore report");
            }
        }
    }

    /**
     * 将批次队列合并后放入重试队列
     */
    private void flushBatches() {
        // A single entry is offered as-is without parsing. With several, each is read as an array
        // of objects, otherwise as one object; lines that are neither are logged and skipped.
        if (pendingBatches.size() == 1) {
            offerRetry(pendingBatches.get(0));
        } else if (pendingBatches.size() > 0) {
            try {
                JSONArray results = new JSONArray();
                Iterator iterator = pendingBatches.iterator();

                while (iterator.hasNext()) {
                    String line = (String) iterator.next();
                    boolean isJsonArray = true;

                    try {
                        JSONArray jsonArray = new JSONArray(line);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            results.put(jsonArray.getJSONObject(i));
                        }
                    } catch (Exception e) {
                        Logger.log(android.util.Log.WARN, e.toString());
                        isJsonArray = false;
                    }

                    if (!isJsonArray) {
                        try {
                            results.put(new JSONObject(line));
                        } catch (Exception e) {
                            Logger.log(android.util.Log.WARN, e.toString());
                        }
                    }

                }
                if (results.length() > 0) {
                    offerRetry(results.toString());
                }
            } catch (Exception e) {
                Logger.log(android.util.Log.WARN, e.toString());
            }
        }
        // Always reset, even when merging failed, so a failed batch is not retried.
        pendingBatches.clear();
        batchBytes = 0;
    }
}
