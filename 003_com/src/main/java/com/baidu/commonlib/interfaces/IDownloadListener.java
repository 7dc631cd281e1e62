package com.baidu.commonlib.interfaces;

/**
 * 下载升级包回调函数
 */
public interface IDownloadListener {
    /**
     * 下载准备中回调
     */
    void onPrepare();

    /**
     * 下载进度回调
     *
     * @param precent 当前下载进度[0~1]
     */
    void onProgress(float precent);

    /**
     * 下载完成回调
     */
    void onFinished();

    /**
     * 下载暂停回调
     */
    void onPaused();

    /**
     * 下载失败回调
     *
     * @param error 失败原因
     */
    void onFailed(String error);
}
