/*
 * Mutable holder for a state code (−1 until set), install info as JSON and a player name.
 */
package com.baidu.tvplayer.thirdplayer.player;

import org.json.JSONObject;

public class PlayInfo {
    public int state = -1;
    public JSONObject tvAppsInstallInfo;
    public String playerName;
}
