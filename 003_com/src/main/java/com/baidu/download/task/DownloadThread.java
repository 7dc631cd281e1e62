/*
 * Runs one worker that keeps taking a block from the shared DownloadConfig, requests that byte
 * range over HTTP and writes it into the target file at the matching offset. downloadBlock calls
 * itself after each finished block until getStatus returns null, an error occurs or the thread is
 * interrupted. run then turns that outcome into a report or hands the block back. Each chunk
 * written is reported through writeChunk, and the last offset reached is recorded through
 * setRange.
 */
package com.baidu.download.task;

import android.text.TextUtils;

import com.baidu.download.common.HttpRequest;
import com.baidu.download.common.Logger;
import com.baidu.download.core.DownloadConfig;
import com.baidu.download.core.TaskStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class DownloadThread implements Runnable {

    private final byte[] buffer = new byte[40960];
    private final int threadId;
    private final File targetFile;
    private final DownloadConfig task;
    private TaskStatus currentBlock;
    private String errorMsg;
    private RandomAccessFile randomFile;

    public DownloadThread(int id, DownloadConfig task, File outputFile) {
        threadId = id;
        this.targetFile = outputFile;
        this.task = task;
    }

    // 返回0：没有更多分块；1：出错；2：被中断
    private int downloadBlock() {
        String errMsg = "";
        errorMsg = "";
        currentBlock = task.getStatus();
        if (currentBlock == null) {
            Logger.debug("thread[%d] no more blocks.", threadId);
            return 0;
        }
        // The value from getRetryCount is used as the block's start offset, getPendingCount as its
        // end offset, and getFailCount as the block index in logs. An end of 0 means open-ended,
        // so no Range header is sent.
        int start = currentBlock.getRetryCount();
        int end = currentBlock.getPendingCount();
        boolean empty = end == 0;
        Logger.debug("thread[%d] block[%d] start work.", threadId, currentBlock.getFailCount());
        // A block whose start has reached its end, for example start 2048 and end 2048, is skipped
        // by moving on to the next block.
        if (start >= end && end != 0) {
            Logger.debug("thread[%d] block[%d] already finished.", threadId,
                    currentBlock.getFailCount());
            return downloadBlock();
        }
        if (Thread.currentThread().isInterrupted()) {
            return 2;
        }
        boolean interrupted = false;
        HttpRequest connection = null;
        try {
            connection = HttpRequest.create(task.getUrl());
            randomFile = new RandomAccessFile(targetFile, "rw");
            // Seeking to start lets a resumed block continue where it stopped, while the Range
            // header asks the server for the same bytes, for example bytes=1024-2047.
            randomFile.seek(start);
            if (!empty) {
                String range = String.format(Locale.getDefault(), "bytes=%d-%d", start, end);
                connection.setHeader("Range", range);
            }
            connection.setReadTimeout(task.getReadTimeout());
            connection.setConnectTimeout(task.getState());
            // Flag 3 keeps the response stream open so writeStream can read it. The connect
            // timeout comes from getState.
            int statusCode = connection.execute(3, "GET");
            // 200 is accepted along with 206 only for a block starting at offset zero, since a
            // server that ignores Range sends the body from the first byte of the file.
            if ((statusCode != HttpURLConnection.HTTP_PARTIAL && statusCode != HttpURLConnection.HTTP_OK)
                    || (statusCode == HttpURLConnection.HTTP_OK && start > 0)) {
                throw new Exception("http code:" + statusCode);
            }
            writeStream(connection.getInputStream(), start);
        } catch (InterruptedException e) {
            errMsg = e.toString();
            interrupted = true;
        } catch (SocketTimeoutException e) {
            errMsg = e.toString();
        } catch (InterruptedIOException e) {
            errMsg = e.toString();
            interrupted = true;
        } catch (Exception e) {
            errMsg = e.toString();
        } finally {
            if (connection != null) {
                connection.close();
            }
            try {
                if (randomFile != null) {
                    randomFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (interrupted) {
            Logger.debug(errMsg);
            return 2;
        }
        if (TextUtils.isEmpty(errMsg)) {
            Logger.debug("thread[%d] block[%d] has done.", threadId, currentBlock.getFailCount());
            // Success moves on to the next block through another call, so the call depth grows by
            // one for each block this thread finishes.
            return downloadBlock();
        } else {
            Logger.warn("thread[%d] block[%d] error:%s", threadId, currentBlock.getFailCount(),
                        errMsg);
            errorMsg = errMsg;
            return 1;
        }
    }

    private void onInterrupted() {
        // Hands the current block back through setStatus before closing the task.
        task.setStatus(currentBlock);
        Logger.debug("thread[%d] block[%d] interrupted", threadId, currentBlock.getFailCount());
        task.getTask().close();
    }

    /**
     * After each chunk, sleeps for getStartTime milliseconds when that value is positive, which
     * slows the download.
     */
    private void throttle() throws InterruptedException {
        long startTime = task.getStartTime();
        if (startTime > 0) {
            Thread.sleep(startTime);
        }
    }

    @Override
    public void run() {
        Logger.verbose("thread[%d] start", threadId);
        int result = downloadBlock();
        switch (result) {
            case 0:
                reportError("");
                break;
            case 1:
                reportError(errorMsg);
                break;
            case 2:
                onInterrupted();
                break;
            default:
                Logger.error("unexpected condition");
                break;
        }
        Logger.verbose("thread[%d] end", threadId);
    }

    private void reportError( String errMsg) {
        task.getTask().setPath(errMsg);
    }

    private void writeStream(
            InputStream input,  int start)
            throws IOException, InterruptedException {
        // total holds the last byte offset written, so it starts one below start. After 1024 bytes
        // from start 0 it is 1023, which matches the inclusive end of bytes=0-1023.
        int total = start - 1;
        boolean isCanceled = Thread.currentThread().isInterrupted();
        FileChannel channel = randomFile.getChannel();
        while (!isCanceled) {
            int count = input.read(buffer);
            if (count <= 0) {
                break;
            }
            randomFile.write(buffer, 0, count);
            total += count;
            task.getTask().writeChunk(count, currentBlock.getFailCount(), total, channel);
            throttle();
            isCanceled = Thread.currentThread().isInterrupted();
        }
        channel.close();
        // The offset reached is recorded before the interruption and short-stream checks, so
        // progress is kept in both cases. A block with a nonzero end whose stream stops before
        // that end becomes an IOException.
        task.setRange(currentBlock.getFailCount(), total);
        if (isCanceled) {
            throw new InterruptedException("thread[" + threadId + "] interrupted");
        }
        int end = currentBlock.getPendingCount();
        if (end != 0 && total < end) {
            throw new IOException("thread[" + threadId + "] stream ended at " + total
                    + " before " + end);
        }
    }
}
