package com.baidu.commonlib.interfaces;

/**
 * 检查更新回调函数
 */
public interface ICheckUpdateListener {
    /**
     * 检测成功回调
     *
     * @param oldVersion
     * @param newVersion
     */
    void onSuccess(String oldVersion, String newVersion);

    /**
     * 检测失败回调
     *
     * @param error
     */
    void onFail(String error);
}
