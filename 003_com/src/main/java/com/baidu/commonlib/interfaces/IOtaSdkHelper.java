package com.baidu.commonlib.interfaces;

/**
 * Creates OTA agents and sets options shared by the SDK.
 */
public interface IOtaSdkHelper {
    /**
     * 获取SDK发包实例
     *
     * @param baseurl               在没有设置参数前设置，这里不提供自动拼接功能
     * @param platformAgentMetaData 注意这这里不能传null，至少是空["",""]
     * @param systemInfo
     */
    IOtaAgent getInst(
            String baseurl,
            String platformAgentMetaData,
            String cuid,
            ISystemInfo systemInfo,
            IUpgradeInterface upgradeInterface);

    /**
     * Same as the other overload, without an upgrade interface.
     */
    IOtaAgent getInst(
            String baseurl,
            String platformAgentMetaData,
            String cuid,
            ISystemInfo systemInfo);

    /**
     * 上报升级包相关信息
     *
     * @param event 上报信息
     */
    void report(String event);

    /**
     * 设置是否需要自动检测升级
     */
    void setAutoCheck(boolean autoCheck);

    /**
     * Sets an option identified by number; the meaning of each number is not defined in this
     * interface.
     */
    void setExtOption(int opt, String value);

    /**
     * 设置日志级别 调试使用
     * @param level
     */
    void setLogLevel(int level);

    /**
     * 设置日志路径 调试使用
     * @param path
     */
    void setLogPath(String path);

    /**
     * 设置静默升级时间
     * @param start
     * @param stop
     */
    void setSilentUpgradeTime(String start, String stop);

    /**
     * 这个路径是保存升级包的路径
     * @param path
     */
    void setUpgradePath(String path);
}
