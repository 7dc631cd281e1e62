/*
 * Drives one download on a dedicated Looper thread. cancel() starts the loop only after resume()
 * has set the waiting state. startDownload learns the length with a HEAD request when it is
 * unknown, and prepareFile then sizes the target file, builds blocks through the config and hands
 * them to ThreadPoolManager. Progress, errors, thread-count requests and thread exits arrive
 * through writeChunk, setPath, setSpeedLimit and close, which post runnables so each one is
 * handled on that loop thread. setState closes the file and quits the loop, after which cancel()
 * reports the final state to the listener. A file one byte longer than fileLength marks an
 * unfinished download, and success trims that byte.
 */
package com.baidu.download.task;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import com.baidu.download.core.ByteCounter;
import com.baidu.download.core.DownloadConfig;
import com.baidu.download.core.DownloadTask;
import com.baidu.download.core.ProgressListener;
import com.baidu.download.util.SpaceChecker;
import com.baidu.download.common.HttpRequest;
import com.baidu.download.common.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;

public class DownloadWorker implements DownloadTask,ProgressListener {

    private final String taskId;

    private int fileLength;//初始取自配置，为0时由http响应中的值覆盖
    /**
     * Never reset, so the retry limit covers the whole life of this worker.
     */
    private int retryCount = 0;
    /**
     * Starts from the done counts of restored blocks (readLastBytes) and grows with each posted
     * progress update, all on the loop thread.
     */
    private int downloadedBytes = 0;//完成进度
    /**
     * Starts at 0, so the first progress update always flushes and reports.
     */
    private long lastFlushTime = 0;//最近一次刷新文件的时间

    private final File tempFile;

    private StringBuffer errorMessage;
    private int state = -2;//-2:等待, -1:下载中, 0:成功, 1:暂停, 2:失败
    private final DownloadConfig config;
    private RandomAccessFile file;//目标文件
    /**
     * Created in cancel() and null until then; close, writeChunk, setPath, setSpeedLimit and
     * setState all need it.
     */
    private Handler handler;
    private final ByteCounter speedLimiter;//限速控制器

    private final ThreadPoolManager threadManager = new ThreadPoolManager();
    /**
     * Holds the latest value posted per key by updateProgress; it is saved to the resume log on
     * each throttled flush.
     */
    private final SparseIntArray blockProgress = new SparseIntArray();

    DownloadWorker(DownloadConfig params, final String taskId) {
        this.taskId = taskId;
        this.config = params;
        // In TaskParams, getProgressTime returns the builder's getFileSize value.
        this.fileLength = params.getProgressTime();//fileLength
        // The limiter reports back through this worker's setSpeedLimit, allows at most 6 threads,
        // and takes config.getFileSize() as its KB/s limit.
        this.speedLimiter = new SpeedLimiter(this, 6, params.getFileSize());
        this.config.setCounter(speedLimiter);
        // Registering both lets TaskParams expose the limiter's value through getStartTime and
        // this worker through getTask.
        this.config.setFile(this);
        this.tempFile = new File(params.getFilePath());
    }

    /**
     * 下载准备
     */
    private void prepareFile() throws IOException {
        boolean isFull = false;

        // Length rule: a file exactly fileLength long is complete, and fileLength + 1 is a
        // resumable partial. For example, with 1000 bytes expected, 1000 finishes at once, 1001
        // resumes, and anything else restarts.
        long existLen = tempFile.length();
        //文件已存在
        if (tempFile.exists() && existLen == fileLength && fileLength > 0) {
            // The file is still null here, so setState only quits the loop; cancel then reports
            // success.
            setState(0);
            Logger.warn("file's already exist");
            return;
        }

        if (existLen == fileLength + 1) {//针对文件+1，表示临时文件存在，可恢复下载
        } else {//需要重新下载
            if (existLen != 0) {//长度不为零的旧文件先删除
                Logger.warn("remote file's changed, del tmp file:" + tempFile.delete());
            }
            // isFull is passed to setFlag, which hands it to the BlockRecord constructor as its
            // reset flag.
            isFull = true;
        }

        if (isFull && fileLength > 0) { // 需要重新下载，而且长度已知（chunk下载长度未知，只能后续检查空间）
            if (!SpaceChecker.hasEnoughSpace(fileLength, tempFile.getAbsolutePath())) {
                // failWith sets state 2 and quits the loop, so no threads are started.
                failWith("No space left on device");
                return;
            }
        }
        file = new RandomAccessFile(tempFile, "rw");
        if (fileLength > 0) {
            // The extra byte marks the file as unfinished until setState(0) trims it.
            file.setLength(fileLength + 1);//预占空间
        }

        // setFlag rebuilds the block queue, so it must run before readLastBytes sums it and before
        // threads take blocks.
        config.setFlag(fileLength, isFull);

        readLastBytes();

        threadManager.startThread(config, tempFile);
    }

    private void readLastBytes() {
        // Sum of the already-done bytes of all queued blocks, read from the resume log when one
        // exists.
        downloadedBytes = config.getErrorCode();
        Logger.debug("read last bytes:%d", this.downloadedBytes);
    }

    /**
     * Runs on the loop thread through the ThreadExitRunnable posted by close().
     */
    final void onThreadExit() {
        threadManager.threadExited();
    }

    private boolean retry() {
        // For example, with getLimitSpeed() at 3, calls 1 to 3 restart and the 4th returns false,
        // so handleError fails the download. The true argument only shows up in startDownload's
        // log line.
        if (++retryCount <= config.getLimitSpeed()) {
            Logger.warn("try download,time:%d,reason:%s", retryCount, errorMessage.toString());
            startDownload(true);
            return true;
        }
        return false;
    }

    private void notifyPrepare() {
        config.getDownListener().onPrepare();
    }

    private void notifyFinished() {
        // Deletes the resume log before the listener hears of success.
        config.stop();
        config.getDownListener().onFinished();
    }

    private void notifyPaused() {
        config.getDownListener().onPaused();
    }

    @Override
    public boolean isPaused() {
        synchronized (this) {
            // True only in the waiting state (-2), which resume sets and cancel leaves.
            return state == -2;
        }
    }

    @Override
    public void resume() {
        synchronized (this) {
            // cancel refuses to start unless this waiting state is set first.
            state = -2;//标注先行恢复，然后再开始
            Logger.verbose("download pending...");
            config.getDownListener().onPending();
        }
    }

    @Override
    public boolean isDone() {
        // Returns true only when the download had not started: it is marked paused and the
        // listener is told at once.
        synchronized (this) {
            if (state == -2) {
                state = 1;
                Logger.debug("pause download(p)");
                notifyState(state);
                return true;
            }

            // handler is null when no loop was ever started, so there is nothing to stop.
            if (handler == null) {
                Logger.warn("unexpected state:%d", state);
                return false;
            }

            Logger.debug("pause download(r)");
            // Threads are interrupted first. setState(1) then closes the file and quits the loop,
            // and cancel() sends the pause notice after Looper.loop returns.
            threadManager.forceStop();
            setState(1);//强制退出
            return false;
        }
    }

    @Override
    public String getErrorMessage() {
        // Returns the task id from the constructor, which DownloadStarter passes to
        // TaskManager.onJobFinished.
        return taskId;
    }

    @Override
    public void close() {//由其它相关线程调
        // Posting keeps the active-count change on the loop thread; the handler must already
        // exist.
        handler.post(new ThreadExitRunnable(this));
    }

    final void updateProgress(int start, int end, int block, FileChannel channel) {
        // The first argument is added to downloadedBytes and fed to the speed limiter; the second
        // and third go into blockProgress as key and value.
        downloadedBytes += start;
        blockProgress.put(end, block);
        speedLimiter.setCompletedCount(start);
        long time = System.currentTimeMillis() - lastFlushTime;
        // Flush and report are throttled: with getTryTimes() at 1000, updates less than 1000 ms
        // after the last flush only accumulate.
        if (time > config.getTryTimes()) {
            lastFlushTime = System.currentTimeMillis();
            try {
                // Data is forced to disk before the block progress is saved to the resume log.
                channel.force(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fileLength > 0) {
                config.setSparseSizes(blockProgress);
                config.getDownListener().onProgress(this.downloadedBytes, fileLength);
            } else {
                // With unknown length there is no log and no progress callback.
                Logger.debug("single task download bytes=%d", downloadedBytes);
            }
        }
    }

    @Override
    public void cancel() {
        synchronized (this) {
            // Starting requires resume() first; any other state just logs and returns.
            if (state != -2) {
                Logger.warn("state is %d", state);
                return;//如果没有调用resume，不能下载，只能resume后下载
            }

            state = -1;
            // Makes the calling thread the loop thread; Looper.prepare throws on a thread that
            // already has a Looper.
            Looper.prepare();
            handler = new Handler(Looper.myLooper());
            Logger.verbose("download starting...");
            notifyState(state);
            startDownload(false);
        }
        // Runs outside the lock so isDone and resume can still take it, and blocks until setState
        // quits the loop.
        Looper.loop();
        Logger.debug("download quited");
        // Reports the final state: 0 success, 1 paused, 2 failed.
        notifyState(state);
    }

    /**
     * 设置状态并结束下载循环
     */
    private void setState(int state) {
        this.state = state;
        try {
            if (file != null) {
                // Trims the marker byte only on success with a known length; a paused or failed
                // file stays at fileLength + 1 for resuming.
                if (state == 0 && fileLength > 0) {
                    file.setLength(fileLength);//清理多余的字节
                }

                FileChannel channel = file.getChannel();
                channel.force(true);
                channel.close();
                file.close();
                file = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Logger.debug("download quiting...");
            // Sits in finally so the loop ends even when closing the file throws.
            handler.getLooper().quit();
        }
    }

    void handleError(String error) {
        // An empty string leaves the buffer empty, so a thread can end without marking failure.
        this.errorMessage.append(error);
        // Only the last thread to end decides the outcome: an empty buffer means success,
        // otherwise the download retries or fails.
        if (threadManager.stopIfLast()) {
            if (errorMessage.length() == 0) {
                setState(0);
            } else if (!retry()) {
                setState(2);
            }
        }
    }

    private void notifyState(int state) {
        Logger.debug("notify state=%d", state);
        // State -2 has no case and sends nothing.
        switch (state) {
            case 2:
                reportFailure(errorMessage.toString());
                break;

            case 1:
                notifyPaused();
                break;

            case 0:
                notifyFinished();
                break;

            case -1:
                notifyPrepare();
                break;
        }
    }

    private void startDownload(boolean reset) {
        Logger.debug("start download,try=%s", "" + reset);
        // Each attempt gets a fresh buffer, so a retry is judged only on its own errors.
        errorMessage = new StringBuffer();
        HttpRequest req = null;
        try {
            // Once a HEAD has set fileLength to a non-zero value, later attempts skip it.
            if (fileLength == 0) {
                req = HttpRequest.create(this.config.getUrl());
                req.setConnectTimeout(this.config.getState());
                req.setReadTimeout(this.config.getReadTimeout());
                int code = req.execute(0, "HEAD");
                // Stored before the status check, so a rejected response still sets fileLength.
                fileLength = req.getContentLength();
                Logger.verbose("http code=%d,fileLength:%d", code, fileLength);
                // Codes 200 and 206 pass; any other code throws and ends in failWith.
                if (code == HttpURLConnection.HTTP_OK
                    || code == HttpURLConnection.HTTP_PARTIAL) {
                } else {
                    throw new Exception("code " + code);
                }
            }

            prepareFile();

        } catch (Exception e) {
            e.printStackTrace();
            failWith(e.toString());
        } finally {
            if (req != null) {
                req.close();
            }
        }
    }

    private void failWith(String error) {
        errorMessage.append(error);
        setState(2);
    }

    private void reportFailure(String error) {
        Logger.warn("download error:%s", error);
        int code = 0;
        // For example, the space check's message yields code 1; any other error yields 0.
        if (error.contains("No space left on device")) {
            code = 1;
        }
        config.getDownListener().onFailed(code, error, config.getFileSize());
    }

    void adjustThreads(int limit) {
        // Zero or negative requests are ignored.
        if (limit <= 0) {
            return;
        }

        int active = threadManager.getActiveCount();
        if (limit == active) {
            return;
        }

        // Changes by one step per call: fewer wanted cancels at most one thread, and more wanted
        // adds at most one. For example, with 4 active and a limit of 2, one thread is dropped now
        // and another call is needed for the next.
        if (limit - active < 0) {
            threadManager.pauseThreads();
        } else {
            threadManager.addThread(config, tempFile);
        }
    }

    @Override
    public void writeChunk(int i, int i1, int i2, FileChannel channel) {
        // Hands progress to the loop thread through ProgressRunnable, so downloadedBytes and
        // blockProgress are only touched there.
        handler.post(new ProgressRunnable(this, i, i1, i2, channel));
    }

    @Override
    public void setPath(String reason) {
        // Every error, even an empty one, reaches handleError on the loop thread.
        handler.post(new ErrorRunnable(this, reason));
    }

    @Override
    public void setSpeedLimit(int threads) {
        // Called by SpeedLimiter with a thread count, which adjustThreads applies on the loop
        // thread.
        handler.post(new StateRunnable(this, threads));
    }

}
