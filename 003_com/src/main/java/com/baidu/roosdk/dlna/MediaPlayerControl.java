package com.baidu.roosdk.dlna;

import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;

/**
 * 播放器协议，所有可用作DLNA播放载体的播放器都必须实现本协议
 */

public interface MediaPlayerControl {

    /**
     * 获取播放器类型
     *
     * @return 播放器类型
     */
    String getPlayerType();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 开始播放
     */
    void play();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 跳转播放
     *
     * @param milliSecond 毫秒
     */
    void seekTo(long milliSecond);

    /**
     * 下一个
     */
    void next();

    /**
     * 获取播放位置信息
     *
     * @return 播放位置信息
     */
    PositionInfo getPositionInfo();

    /**
     * 获取传输信息
     *
     * @return 传输信息
     */
    TransportInfo getTransportInfo();
}
