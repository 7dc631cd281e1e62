/*
 * Player for the "vst" type. The constructor reads a video UUID and a sub-number from JSON play
 * data, and isVersionMatch rejects one range of installed versions. startPlay picks one of two
 * launch intents based on the installed app's version.
 */
package com.baidu.tvplayer.thirdplayer.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tvplayer.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VSTPlayer extends BasePlayer {
    private static final String TAG  = "VSTPlayer";
    public String videouuid;
    public String videonum;

    public VSTPlayer(Context cxt, String data) {
        this.cxt = cxt;
        playerType = "vst";
        playerName = "CIBN微视听";
        playerPkgName = "net.myvst.v2";//播放器包名：用来动态判断播放器是否安装
        iconId = R.mipmap.ic_det_wst;
        // A missing videouuid leaves both fields null; a missing videosubnum keeps the UUID.
        try {
            JSONObject dataObj = new JSONObject(data);
            if (dataObj != null) {
                this.videouuid = dataObj.getString("videouuid");
                this.videonum = dataObj.getString("videosubnum");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isVersionMatch() {
        String playerVersion = getPlayerVersion();
        if (!TextUtils.isEmpty(playerVersion)) {
            VersionNum version = new VersionNum(playerVersion);
            if (version.compareTo(new VersionNum("4.0")) < 0
                    || version.compareTo(new VersionNum("4.0.5")) >= 0) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    public void startPlay() {
        Log.i(TAG, "startPlay");
        super.startPlay();
        // Without a UUID nothing launches. The version is read inside the posted runnable, so an
        // uninstalled app also launches nothing.
        if (!TextUtils.isEmpty(videouuid)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    Bundle bundle = new Bundle();
                    String playerVersion = getPlayerVersion();
                    if (!TextUtils.isEmpty(playerVersion)) {
                        if (new VersionNum(playerVersion).compareTo(new VersionNum("4.0")) >= 0) {
                            intent = new Intent("myvst.intent.action.VodPlayer");
                            bundle.putString("uuid", videouuid);
                            if (!TextUtils.isEmpty(videonum)) {
                                bundle.putString("setnum", videonum);
                            }
                        } else {
                            intent = new Intent("android.intent.action.VIEW");
                            Uri playUri = Uri.parse("vst://myvst.v2/mediaplayer/vod");
                            intent.setData(playUri);
                            bundle.putString("uuid", videouuid);
                            if (!TextUtils.isEmpty(videonum)) {
                                // A non-numeric videonum is skipped and playback starts without it.
                                try {
                                    bundle.putInt("setnum", Integer.parseInt(videonum));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A missing target activity is caught and logged, and playback silently
                        // does not start.
                        try {
                            cxt.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
