package com.baidu.security.avp;

/**
 * 现在看起来只适合单个任务使用，不适合频繁调用
 */
public interface Cancelable {
    /**
     * 取消任务<br>
     * 采用回调的方式通知取消完成
     *
     * @see IAvpScanEngineListener
     */
    void cancel();
}
