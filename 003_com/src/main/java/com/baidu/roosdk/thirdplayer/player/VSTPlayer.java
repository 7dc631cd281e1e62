/*
 * Launches another third-party video app with a video UUID and an optional episode number from the
 * play-info JSON. The installed version decides whether the player counts as usable and also which
 * intent is sent. Version 4.0 and later get a custom action with the episode as a string. Older
 * versions get a VIEW intent on a vst URI with the episode as an int. startPlay runs the
 * base-class steps first, then posts the launch to the main thread.
 */
package com.baidu.roosdk.thirdplayer.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.roosdk.R;

import org.json.JSONException;
import org.json.JSONObject;

@ThirdPlayer(type = "vst")
public class VSTPlayer extends BasePlayer {

    private  final static String TAG = "VSTPlayer";

    public VSTPlayer(Context context, String vstInfo) {
        cxt = context;
        playerType = "vst";
        playerName = "CIBN微视听";
        playerPkgName = "net.myvst.v2";
        iconId = R.mipmap.ic_det_wst;

        // A missing "videosubnum" keeps videouuid. A missing "videouuid" leaves both fields null,
        // and nothing is launched.
        try {
            JSONObject beeObj = new JSONObject(vstInfo);
            if ( beeObj != null) {
                videouuid = beeObj.getString("videouuid");
                videonum = beeObj.getString("videosubnum");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for an installed version below 4.0 or at least 4.0.5, and false when the app is
     * not installed. "4.0.3" is at or above the floor (patch 3 against -1) but below the ceiling
     * (3 - 5 = -2), so it gives false.
     */
    @Override
    public boolean isVersionMatch() {
        boolean ret = false;

        String playerVersion = getPlayerVersion();
        if (!TextUtils.isEmpty(playerVersion)) {
            VersionNum versionNum = new VersionNum(playerVersion);
            VersionNum limitFloor = new VersionNum("4.0");
            VersionNum limitUpper = new VersionNum("4.0.5");
            if (versionNum.compareTo(limitFloor) < 0 || versionNum.compareTo(limitUpper) >= 0) {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public void startPlay(){
        Log.i(TAG, "startPlay");
        super.startPlay();
        if (!TextUtils.isEmpty(videouuid)) {

            Handler handler = new Handler(Looper.getMainLooper());
            //在主线程中调用
            handler.post(new Runnable() {
                @Override
                public void run() {
                     Bundle mBundle = new Bundle();

                     // The version is read again when the launch runs. If the app is not installed
                     // it is empty and nothing starts.
                     String playerVersion = getPlayerVersion();

                     if(!TextUtils.isEmpty(playerVersion)) {
                         Intent intent = null;
                         VersionNum versionNum = new VersionNum(playerVersion);
                         VersionNum base = new VersionNum("4.0");
                         // "3.9.2" gives 3 - 4 = -1, so the older VIEW path is taken. "4.1" gives
                         // 0, then minor 1 - 0 = 1, so the custom action is used.
                         if (versionNum.compareTo(base) >= 0) {
                             intent = new Intent("myvst.intent.action.VodPlayer");
                             mBundle.putString("uuid", videouuid);
                             if (!TextUtils.isEmpty(videonum)) {
                                 mBundle.putString("setnum", videonum);
                             }

                         } else {
                             intent = new Intent("android.intent.action.VIEW");
                             intent.setData(Uri.parse("vst://myvst.v2/mediaplayer/vod"));
                             mBundle.putString("uuid", videouuid);
                             if (!TextUtils.isEmpty(videonum)) {
                                 // The older path needs an int, so a non-numeric episode number is
                                 // left out and the video still starts.
                                 try {
                                     mBundle.putInt("setnum", Integer.valueOf(videonum));
                                 } catch (NumberFormatException e) {
                                     e.printStackTrace();
                                 }
                             }
                         }
                         intent.putExtras(mBundle);
                         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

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


    public String videouuid;
    public String videonum;
}
