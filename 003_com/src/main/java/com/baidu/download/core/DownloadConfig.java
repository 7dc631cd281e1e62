/*
 * Declares the settings and running state of one download job: URL, file path, thread count,
 * timeouts, retry counts and speed limit. It also has setters that attach the byte counter, task
 * status, target file and byte range a worker uses.
 */
package com.baidu.download.core;

import android.util.SparseIntArray;

import com.baidu.download.lib.IDownListener;

/**
 * 描述下载任务的配置
 * 
 */
public interface DownloadConfig {
    int getState();

    /** 设置分块状态值 */
    void setSparseSizes(SparseIntArray array);

    /**
     * 返回下载读超时
     */
    int getReadTimeout();


    /**
     * 设置计数变量
     * 
     * @param counter
     */
    void setCounter(ByteCounter counter);

    void setStatus(TaskStatus status);

    void setFile(DownloadFile file);

    void setFlag(int mask, boolean value);

    /**
     * Start and end are ints, so one range cannot express offsets past Integer.MAX_VALUE;
     * getFileSize is int as well.
     */
    void setRange(int start, int end);

    int getTryTimes();

    /**
     * 得到当前线程对应的下载多少文件
     */
    int getFileSize();

    String getUrl();

    int getErrorCode();

    /**
     * 设置下载过程中停止
     */
    void stop();

    String getFilePath();

    long getStartTime();

    /**
     * 获取重试次数
     */
    int getRetries();

    IDownListener getDownListener();

    TaskStatus getStatus();

    /**
     * 线程数
     */
    int getThreadCount();

    int getProgressTime();

    DownloadFile getTask();

    int getLimitSpeed();
}
