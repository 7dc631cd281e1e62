package com.baidu.commonlib.interfaces;

import java.util.HashMap;

/**
 * 用来和服务端进行交互。
 * <p/>
 * 用来检查服务端是否存在新的升级包，同时会向服务端汇报当前的版本信息。向服务端查询升级包信息是一次网络访问操作，网络不稳定时可能会失败。
 * <p/>
 * 获取到有效升级包之后，会将升级包下载至本地，下载过程, 可能会因为网络不稳定而失败或者中断.
 * <p/>
 * 提供对本地的升级包的操作，例如安装升级、取消升级等操作
 */
public interface IOtaAgent {
    /**
     * 获取sdk信息，客户端可以使用sdk信息和服务端交流
     */
    String getSdkInfo();

    /**
     * 获取产品ID
     */
    String getProductId();

    /**
     * 拼接更多的元数据信息，需要上层接入方调用，目前并没有加验证；如果sdk已经有的key，这里的配置认为更加精细，允许覆盖
     *
     * @param key
     * @param value
     */
    void addExtMetaData(String key, String value);

    /**
     * 添加请求的元数据字段
     *
     * @param key
     * @param value
     */
    void addReqMetaField(String key, String value);

    /**
     * 查询服务端更新
     *
     * @param updateListener 检测服务端升级的回调函数
     */
    public void checkUpdate(ICheckUpdateListener updateListener);

    /**
     * 查询服务端更新
     *
     * @param updateListener 检测服务端升级的回调函数
     */
    public void checkUpdate(ICheckUpdateListenerEx updateListener,
                            boolean forceUpdate);

    /**
     * 开始下载升级包
     *
     * @param downloadListener 下载升级包过程的回调函数
     */
    public void downLoad(IDownloadListener downloadListener);

    /**
     * 开始下载升级包
     *
     * @param downloadListener 下载升级包过程的回调函数
     */
    public void downLoad(IDownloadListener downloadListener, int limitKbs);

    /**
     * 取消正在下载的升级包
     */
    public void downLoadAbort();

    /**
     * 升级本地升级包
     *
     * @param listener 升级过程的回调函数
     */
    public void upgrade(IUpgradeListener listener);

    /**
     * 升级指定本地升级包
     *
     * @param path     指定升级包路径
     * @param listener 升级过程的回调函数
     */
    public void upgrade(String path, IUpgradeListener listener);

    /**
     * 调试使用
     * @param map
     */
    public void config(HashMap<String, String> map);
}
