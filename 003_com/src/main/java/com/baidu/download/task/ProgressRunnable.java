/*
 * Posted by DownloadWorker.writeChunk. run passes the fields to updateProgress in declared order,
 * so blockIndex fills that method's first parameter, which is added to the byte total.
 */
package com.baidu.download.task;

import java.nio.channels.FileChannel;

class ProgressRunnable implements Runnable {

    final DownloadWorker task;
    final int blockIndex;
    final int start;
    final int end;
    final FileChannel channel;

    ProgressRunnable(DownloadWorker task, int blockIndex, int start, int end, FileChannel channel) {
        this.task = task;
        this.blockIndex = blockIndex;
        this.start = start;
        this.end = end;
        this.channel = channel;
    }

    @Override
    public void run() {
        task.updateProgress(blockIndex, start, end, channel);
    }
}
