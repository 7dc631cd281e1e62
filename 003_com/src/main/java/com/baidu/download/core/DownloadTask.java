/*
 * Extends the chunk-writing file contract with control of a running download: cancel, pause check,
 * resume, completion check and error text.
 */
package com.baidu.download.core;

/**
 * 下载任务
 * 
 */
public interface DownloadTask extends DownloadFile {
    /** 取消任务 */
    void cancel();

    /** 是否暂停 */
    boolean isPaused();

    /** 恢复下载 */
    void resume();

    /**
     * 完成了
     */
    boolean isDone();

    String getErrorMessage();
}
