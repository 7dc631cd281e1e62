package com.baidu.commonlib.interfaces;

/**
 * 升级进度回调函数
 */
public interface IUpgradeListener {
    /**
     * 升级过程中回调
     *
     * @param precent 当前进度[0~100]
     */
    void onProgress(int precent);

    /**
     * 升级成功回调
     */
    void onSuccess();

    /**
     * 升级失败回调
     *
     * @param error 失败原因
     */
    void onFailed(String error);
}
