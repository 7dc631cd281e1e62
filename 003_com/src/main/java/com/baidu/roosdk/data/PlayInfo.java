package com.baidu.roosdk.data;

import org.json.JSONObject;

/**
 * 播放相关信息
 */
public class PlayInfo {
    /**
     * 播放器名称
     */
    public String playerName;
    /**
     * 当前播放器状态
     */
    public int state = -1;
    /**
     * TV 应用安装信息
     */
    public JSONObject tvAppsInstallInfo;
}
