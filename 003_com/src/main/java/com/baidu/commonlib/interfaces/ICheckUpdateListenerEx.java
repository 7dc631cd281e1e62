package com.baidu.commonlib.interfaces;

/**
 * 检查更新回调函数
 */
public interface ICheckUpdateListenerEx {
    /**
     * 检测成功回调
     *
     * @param oldVersion
     * @param newVersion
     * @param newSDK
     */
    void onSuccess(String oldVersion, String newVersion, boolean newSDK);

    /**
     * 检测失败回调
     *
     * @param error
     */
    void onFail(String error);
}
