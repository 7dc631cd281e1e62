/*
 * Tracks how a download's threads fared: a readable and settable retry count, plus counts of
 * pending, finished and failed threads.
 */
package com.baidu.download.core;

/** 线程任务状态 */
public interface TaskStatus {
    /** 重新试错的次数 */
    int getRetryCount();

    void setRetryCount(int count);

    /** 还有多少线程没有下载成功 */
    int getPendingCount();

    /** 已经有多少线程下载成功了 */
    int getDoneCount();

    /** 有多少线程下载失败了 */
    int getFailCount();
}
