/*
 * Downloads the task's URL as two byte ranges written in parallel into a preallocated ".tmp" file,
 * resuming each range from a per-range ".cache" file that holds the next absolute offset to fetch.
 * start2 first requests the whole URL only to learn contentLength, sizes the temp file, then calls
 * downloadRange for each half; each 206 response starts a DownloadThread. Worker threads post
 * messages 1 to 4 to this Handler, which forwards them on its own thread to the listener as
 * progress, finish, paused and stopped. activeThreads and stopping change under the handler's
 * monitor, and the last thread to exit decides the final message.
 */
package com.baidu.roosdk.thirdplayer;

import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadHandler extends Handler {
    public DownloadTask task;

    private File tempFile;
    /**
     * Total bytes taken from the first response; it is zero until start2 gets one, and both
     * isDownloading and the progress fraction compare against it.
     */
    private long contentLength;
    /**
     * Bytes done within each range, relative to that range's start; the worker threads write it,
     * and the stop message resets it to zeros.
     */
    private long[] threadProgress; // 每个线程的下载进度
    private HttpDownloader downloader; //网络请求框架
    private File[] threadFiles; //保存每个子线程信息的文件
    DownloadThread[] threads; //下载的子线程数组
    private DownloadListener listener;

    /**
     * Volatile because isDownloading reads it without the lock; every change happens while holding
     * the handler's monitor.
     */
    private volatile int activeThreads = 0; //活动的（正在执行任务的）线程数
    /**
     * Set by stop while threads still run, then read and cleared by the last thread to exit.
     */
    private boolean stopping = false; // guarded by this

    DownloadHandler(DownloadTask task) {
        this.task = task;
        listener = task;

        // The range count of two is hard-coded here and in every loop bound below, so these must
        // all change together.
        threadProgress = new long[2];
        downloader = HttpDownloader.getInstance();
        threadFiles = new File[2];
        threads = new DownloadThread[2];
    }

    /**
     * 队已下载的字节求和
     */
    long getDownloadedBytes() {
        // For example, ranges holding 500 and 250 bytes give 750.
        long sum = 0;
        for (int i = 0; i < 2; i++) {
            sum += threadProgress[i];
        }
        return sum;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (listener == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                //更新下载进度
                listener.onProgress(getDownloadedBytes() * 1.0F / contentLength);
                break;
            case 2:
                // Drops the ".tmp" suffix added in start2; the finishing thread has already
                // deleted the cache files before posting this message.
                tempFile.renameTo(new File(task.getSaveDir(), task.getFileName()));//设置文件名
                listener.onFinish();
                break;
            case 3:
                listener.onPaused();
                break;
            case 4:
                // Only in-memory progress is cleared; the cache files stay on disk, so a later
                // downloadRange still resumes from the offsets they hold.
                threadProgress = new long[2];
                listener.onStopped();
                break;
        }
    }

    /**
     * 开始下载
     */
    public synchronized void start2() {
        // A second start2 while a thread is running is ignored.
        if (isDownloading()) return;
        try {
            // This first request only reads the total length; its body is closed at once, and the
            // data itself comes from the range requests.
            downloader.request(task.getUrl(), new okhttp3.Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() != 200) {
                        //清除连接
                        closeAll(response.body());
                        // A non-200 status is reported as paused, the same way as a network
                        // failure.
                        sendEmptyMessage(3);
                        return;
                    }
                    contentLength = response.body().contentLength();//获取下载文件的总大小
                    //清除连接
                    closeAll(response.body());

                    tempFile = new File(task.getSaveDir(), task.getFileName() + ".tmp");//创建临时文件
                    if (!tempFile.getParentFile().exists()) {//如果文件的目录不存在
                        tempFile.getParentFile().mkdirs();//创建目录
                    }
                    //创建可设置位置的文件
                    RandomAccessFile accessFile = new RandomAccessFile(tempFile, "rw");
                    // Preallocating the full length lets both threads seek to their own offsets
                    // and write independently.
                    accessFile.setLength(contentLength);//设置临时文件的长度
                    accessFile.close();

                    // With contentLength 1001 this is 500: range 0 covers 0..499, and range 1
                    // starts at 500 with its end forced to 1000, so the odd byte goes to the last
                    // range.
                    long threadDownloadSize = contentLength / 2;//单线程下载的数据量
                    for (int index = 0; index < 2; index++) {
                        long start = index * threadDownloadSize;//本线程下载的开始位置
                        long end = (index + 1) * threadDownloadSize - 1;//本线程下载的结束位置
                        if (index == 1) {//处理最后一个下载线程
                            end = contentLength - 1;
                        }
                        downloadRange(start, end, index);//开启线程下载
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    sendEmptyMessage(3);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests bytes start..end for one range and, on a 206 reply, hands the stream to a new
     * DownloadThread. The cache file holds the absolute next offset, so with rangeStart 500 and a
     * cached "750" the request becomes 750..end and threadProgress[1] starts at 250.
     */
    public void downloadRange(long start, long end, final int index) throws IOException {
        //存储下载信息的临时文件
        threadFiles[index] = new File(task.getSaveDir(), "thread" + index + "_" + task.getFileName() + ".cache");
        // Mode "rwd" creates the file if it is absent, so the check below also passes for a fresh
        // range; readLine then returns null and Long.parseLong throws NumberFormatException, which
        // is caught, leaving start at the range start.
        RandomAccessFile raf = new RandomAccessFile(threadFiles[index], "rwd");

        final long rangeStart = start;
        //判断存储下载信息的临时文件是否存在
        if (threadFiles[index].exists()) {
            String line = raf.readLine();
            try {
                start = Long.parseLong(line);//改变开始位置
                threadProgress[index] = start - rangeStart;//已下载的字节数
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        raf.close();

        //请求指定范围的数据
        final long downloadStart = start;
        downloader.requestRange(task.getUrl(), start, end, new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only 206 Partial Content is accepted, since the thread writes at a fixed offset
                // and needs just the requested bytes.
                if (response.code() == 206) {//数据请求成功
                    //获取开始下载数据的输入流
                    InputStream is = response.body().byteStream();
                    // downloadStart is where the thread seeks in tempFile; rangeStart lets it turn
                    // absolute offsets back into per-range progress.
                    threads[index] = new DownloadThread(is, response, rangeStart, index, downloadStart);//开启下载子线程
                    threads[index].running = true;
                    threads[index].start();
                } else {
                    closeAll(response.body());
                    rangeFailed();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                rangeFailed();
            }
        });
    }

    /**
     * Posts paused only when no worker is running; if the other range's thread is still active,
     * that thread's own exit posts the final message instead.
     */
    private synchronized void rangeFailed() {
        if (activeThreads == 0) {
            sendEmptyMessage(3);
        }
    }


    /**
     * 单个下载线程
     */
    class DownloadThread extends Thread {
        Response response;
        InputStream stream;
        long rangeStart;
        int index;

        /**
         * Absolute position in tempFile where this thread starts writing.
         */
        long offset;
        /**
         * Cleared by pause and stop; the write loop checks it before every read.
         */
        volatile boolean running = true;

        public DownloadThread(InputStream stream, Response response, long rangeStart, int index, long offset) {
            this.response = response;
            this.stream = stream;
            this.rangeStart = rangeStart;
            this.index = index;
            this.offset = offset;
        }

        /**
         * Writes from offset until the stream ends or running is cleared. The last thread to leave
         * deletes the cache files and posts finish if both ranges sum to contentLength; otherwise
         * it posts stopped after stop, or paused.
         */
        @Override
        public void run() {
            // The count rises only once run begins, so between start() and this line a running
            // thread is not yet counted.
            synchronized (DownloadHandler.this) {
                activeThreads++;
            }
            RandomAccessFile raf = null;
            RandomAccessFile fSave = null;
            try {
                fSave = new RandomAccessFile(tempFile, "rw");
                fSave.seek(offset);//定位文件安全存储的位置（指针）
                raf = new RandomAccessFile(threadFiles[index], "rwd");
                int len;
                byte[] buffer = new byte[4096];
                int progress = 0;//已完成的长度
                // Because running is checked before each read, pause and stop take effect only
                // after the current blocking read returns.
                while (running && (len = stream.read(buffer)) > 0) {
                    fSave.write(buffer, 0, len);//存储下载数据
                    progress += len;
                    long nowProgress = offset + progress;
                    // Rewriting from position 0 leaves no stale digits because the offset only
                    // grows, so each decimal string is at least as long as the last one, such as
                    // "999" then "1003".
                    raf.seek(0);//定位到文件头，重新写进度
                    // The "rwd" mode used when opening makes each progress write reach storage
                    // before the call returns.
                    raf.write(("" + nowProgress).getBytes("UTF-8"));//存进临时文件
                    //将改变的进度通知到主线程更新下载进度
                    threadProgress[index] = nowProgress - rangeStart;
                    // At most one progress message is posted per chunk of up to 4096 bytes.
                    sendEmptyMessage(1);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            //关闭资源
            closeAll(raf, fSave, stream, response.body());
            //该线程已停止
            boolean last;
            boolean stopped;
            // Decrementing, testing for zero, and reading and clearing stopping all happen under
            // one lock, so stop cannot slip in between them.
            synchronized (DownloadHandler.this) {
                activeThreads--;
                last = activeThreads == 0;
                stopped = last && stopping;
                if (last) {
                    stopping = false;
                }
            }
            //判断是否下载完成
            if (last && getDownloadedBytes() == contentLength) {
                //删除临时文件
                deleteFiles(threadFiles);
                //finish
                sendEmptyMessage(2);
            } else if (stopped) {
                sendEmptyMessage(4);
            } else if (last) {
                //执行到此处时，说明该线程已暂停或者已停止
                //当正在执行的子线程数等于零时，暂停下载
                sendEmptyMessage(3);
            }
            running = false;
        }
    }

    /**
     * 关闭资源的方法
     */
    private void closeAll(Closeable... closeables) {
        try {
            // Closes in argument order and skips nulls; the first IOException ends the loop, so
            // later resources are not closed by this call.
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Nulling entries only clears the varargs array, not the callers' own variables.
            for (int i = 0; i < closeables.length; i++) {
                closeables[i] = null;
            }
        }
    }

    /**
     * 删除保存下载进度的缓存文件的方法
     */
    private void deleteFiles(File... files) {
        // Null entries, which belong to ranges that never started, are skipped.
        for (File file : files) {
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * 暂停下载的方法
     */
    public void pause() {
        // When no thread is running nothing happens, so no paused message is posted.
        if (!isDownloading()) {
            return;
        }
        for (int index = 0; index < 2; index++) {
            if (threads[index] != null) {
                // Each thread stops after its current read; the last one to exit posts paused
                // unless all bytes are in.
                threads[index].running = false;//修改循环标识停止线程
            }
        }
    }


    /**
     * 停止下载
     */
    public void stop() {
        // Unlike pause, this always leads to stop, even when nothing is running; while threads
        // run, the last one to exit posts it.
        synchronized (this) {
            for (int index = 0; index < 2; index++) {
                if (threads[index] != null) {
                    threads[index].running = false;
                }
            }
            // While threads run, the stopped message is left to the last one to exit, which sees
            // stopping set.
            if (activeThreads != 0) {
                stopping = true;
                return;
            }
        }
        sendEmptyMessage(4);
    }

    /**
     * 是否下载中，否则暂停或未开始
     */
    public boolean isDownloading() {
        // True only while some thread is counted and the ranges do not yet sum to contentLength;
        // it is false before any thread starts and after a finished download.
        return getDownloadedBytes() != contentLength && activeThreads != 0;
    }

}
