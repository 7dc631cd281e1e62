package com.baidu.commonlib.interfaces;

/**
 * Supplies device details for update requests.
 */
public interface ISystemInfo {
    /**
     * 获取版本号
     * 得到Android系统版本号 如4.2.1
     */
    String getVersion();

    /**
     * 获取CPU型号
     */
    String getCPU();

    /**
     * 获取型号
     */
    String getModel();
}
