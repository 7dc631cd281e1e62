package com.baidu.commonlib.interfaces;

/**
 * Installs a downloaded package; the string result reports the outcome.
 */
public interface IUpgradeInterface {
    /**
     * 安装资源包
     * @param filePath
     * @return 资源包是否安装成功
     */
    String installPackage(String id, String filePath);
}
