package com.baidu.download.core;

/** 记录下载的字节数 */
public interface ByteCounter {
    /**
     * 获取下载字节数
     */
    long getTotalBytes();

    /** 强制赋值用 */
    void setCompletedCount(int count);
}
