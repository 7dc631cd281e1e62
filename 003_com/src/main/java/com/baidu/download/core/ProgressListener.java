package com.baidu.download.core;

/** 下载进度监听 */
public interface ProgressListener {
    /** 设置最大下载速度，限速用 */
    void setSpeedLimit(int limit);
}
