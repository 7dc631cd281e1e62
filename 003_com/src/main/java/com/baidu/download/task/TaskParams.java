/*
 * Holds one download's configuration and block plan. Most getters forward to the IBuilder under
 * other names: getState to getConnTimeout, getTryTimes to getProgressTime, getLimitSpeed to
 * getTryTimes, getProgressTime to getFileSize, and getFileSize to getLimitSpeed. setFlag splits
 * the file into DownloadBlock ranges restored from a BlockRecord resume log. Blocks are then taken
 * with getStatus and returned with setStatus, both synchronized on the queue.
 */
package com.baidu.download.task;

import android.util.SparseIntArray;

import com.baidu.download.core.ByteCounter;
import com.baidu.download.core.DownloadConfig;
import com.baidu.download.core.DownloadFile;
import com.baidu.download.core.TaskStatus;
import com.baidu.download.lib.IBuilder;
import com.baidu.download.lib.IDownListener;
import com.baidu.download.common.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class TaskParams implements DownloadConfig {

    /**
     * setFlag and getErrorCode rebuild or read it without the lock; DownloadWorker.prepareFile
     * calls them before any thread is started.
     */
    private final Queue<TaskStatus> blockQueue = new LinkedList<>();
    private final IBuilder builder;
    /**
     * Stays 0 for unknown-length downloads, so getRetries returns 0.
     */
    private int blockCount = 0;
    /**
     * Null when the size is unknown, so setRange, setSparseSizes, stop and setStatus skip the log.
     */
    private BlockRecord resumeLog;//恢复下载的日志记录
    private ByteCounter speedMeter;
    private DownloadFile progressListener;

    TaskParams(IBuilder builder) {
        this.builder = builder;
    }

    @Override
    public int getState() {
        return builder.getConnTimeout();
    }

    @Override
    public int getTryTimes() {
        return builder.getProgressTime();
    }

    @Override
    public int getReadTimeout() {
        return builder.getReadTimeout();
    }

    @Override
    public int getLimitSpeed() {
        return builder.getTryTimes();
    }

    @Override
    public int getProgressTime() {
        return builder.getFileSize();
    }

    @Override
    public String getFilePath() {
        return builder.getFilePath();
    }

    @Override
    public String getUrl() {
        return builder.getUrl();
    }

    @Override
    public IDownListener getDownListener() {
        return builder.getDownListener();
    }

    @Override
    public DownloadFile getTask() {
        return progressListener;
    }

    @Override
    public int getFileSize() {
        return builder.getLimitSpeed();
    }

    @Override
    public int getErrorCode() {
        // Sums only the blocks still queued; DownloadWorker reads it right after setFlag, when all
        // of them are queued.
        int sum = 0;
        for (TaskStatus block : blockQueue) {
            sum += block.getDoneCount();
        }
        return sum;
    }

    @Override
    public long getStartTime() {
        // Returns 0 until a counter is set; otherwise it returns the limiter's sleep value.
        return this.speedMeter == null ? 0 : this.speedMeter.getTotalBytes();
    }

    @Override
    public void stop() {
        if (this.resumeLog != null) {
            // Reached on success through notifyFinished, so a completed download keeps no log.
            this.resumeLog.delete();
        }
    }

    @Override
    public int getRetries() {
        // Caps threads at 6; for example, 8 blocks allow 6 threads.
        return Math.min(blockCount, 6);
    }

    @Override
    public TaskStatus getStatus() {
        synchronized (blockQueue) {
            // Returns null once the queue is empty.
            return blockQueue.poll();
        }
    }

    @Override
    public int getThreadCount() {
        synchronized (blockQueue) {
            return blockQueue.size();
        }
    }

    @Override
    public void setFile(DownloadFile file) {
        progressListener = file;
    }

    @Override
    public void setCounter(ByteCounter target) {
        speedMeter = target;
    }

    @Override
    public void setRange(int doneCount, int lastEnd) {
        if (resumeLog != null) {
            resumeLog.setBlock(doneCount, lastEnd);
        }
    }

    @Override
    public void setSparseSizes(SparseIntArray indices) {
        if (resumeLog != null) {
            resumeLog.setBlocks(indices);
        }
    }

    @Override
    public void setFlag(int fileSize, boolean reset) {//分块下载方案
        blockQueue.clear();

        if (fileSize <= 0) {
            // An unknown size gives one block 0..0 with no log.
            blockQueue.offer(new DownloadBlock(0, 0, 0, null));
            return;
        }

        final int size = 20971520;//10240*2048=20MB
        // For example, 50,000,000 bytes gives 2 blocks of 25,000,000, with ranges 0..24,999,999
        // and 25,000,000..49,999,999. Anything under 20971520 gives 1 block, and anything beyond
        // ten times that gives 10.
        int taskCount = fileSize / size; //分块个数

        if (taskCount < 1) {
            blockCount = 1;
        } else if (taskCount <= 10) {//最长分10块下载
            blockCount = taskCount;
        } else {
            blockCount = 10;
        }

        // The log path is the target path with ".log" appended, and the reset flag is handed
        // through unchanged.
        resumeLog = new BlockRecord(builder.getFilePath() + ".log", blockCount, 10, reset);
        int block = blockCount;
        int blockSize = fileSize / block;//单块大小

        Logger.debug("init:block_size=%d,block_len=%d,total_len=%d,thread=%d"
            , block, blockSize, fileSize, getRetries());

        for (int i = 0; i < blockCount; i++) {
            int s = i * blockSize; //分块起始点
            int e = ((i + 1) * blockSize) - 1; //分块结束点
            // The last block runs to fileSize - 1 and absorbs the division remainder; for example,
            // 50,000,001 bytes ends block 1 at 50,000,000.
            if (i == block - 1) {
                e = fileSize - 1;
            }
            blockQueue.offer(new DownloadBlock(i, s, e, resumeLog));
        }
    }

    @Override
    public void setStatus(TaskStatus status) {
        synchronized (blockQueue) {
            if (resumeLog != null) {
                // getFailCount is the block index, so the returned block picks up the position
                // logged for it.
                status.setRetryCount(resumeLog.getBlock(status.getFailCount()));
            }
            blockQueue.offer(status);
        }
    }

    /**
     * getRetryCount returns the current position, getPendingCount the end, getDoneCount the bytes
     * already done at creation, and getFailCount the index.
     */
    public static class DownloadBlock implements TaskStatus {

        final int index;
        final int end;
        int position;
        final int alreadyDone;

        DownloadBlock(int index, int start, int end, BlockRecord tracker) {
            this.index = index;
            this.end = end;

            if (tracker == null) {
                position = start;
                alreadyDone = 0;
            } else {
                int pos = tracker.getBlock(index);//取得上次处理的点
                // Only pos > 0 counts as progress, so a logged 0 means not started. For example,
                // start 25,000,000 and a logged 25,000,999 give position 25,000,999 and
                // alreadyDone 1000.
                if (pos > 0) {
                    position = pos;
                    alreadyDone = (pos - start) + 1;
                } else {
                    position = start;
                    alreadyDone = 0;
                }
            }
        }

        @Override
        public int getRetryCount() {
            return position;
        }

        @Override
        public int getPendingCount() {
            return end;
        }

        @Override
        public int getDoneCount() {
            return alreadyDone;
        }

        @Override
        public int getFailCount() {
            return index;
        }

        @Override
        public void setRetryCount(int position) {
            this.position = position;
        }

    }

}
