/*
 * Player for the "bee" type. The constructor reads a video id and a drama number from JSON play
 * data. startPlay launches the external app on the main thread with an explicit VOD action and
 * those values as extras.
 */
package com.baidu.tvplayer.thirdplayer.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tvplayer.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BeePlayer extends BasePlayer {
    private static final String TAG  = "BeePlayer";
    public String videoid;
    public String dramaid;

    public BeePlayer(Context cxt, String data) {
        this.cxt = cxt;
        playerType = "bee";
        playerName = "蜜蜂视频";
        playerPkgName = "cn.beevideo";//播放器包名：用来动态判断播放器是否安装
        iconId = R.mipmap.ic_det_mf;
        // videoid is read first. If it is missing, the exception also skips videodramaid and both
        // stay null, so startPlay does nothing. If only videodramaid is missing, videoid is kept.
        try {
            JSONObject dataObj = new JSONObject(data);
            if (dataObj != null) {
                this.videoid = dataObj.getString("videoid");
                this.dramaid = dataObj.getString("videodramaid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startPlay() {
        Log.i(TAG, "startPlay");
        super.startPlay();
        if (!TextUtils.isEmpty(videoid)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.mipt.videohj.intent.action.VOD_PLAY_ACTION");
                    intent.putExtra("extra_video_id", videoid);
                    if (!TextUtils.isEmpty(dramaid)) {
                        try {
                            // The drama number is sent one lower, as a string: "3" becomes "2". A
                            // non-numeric value leaves the extra out.
                            intent.putExtra("extra_drama_index",
                                    String.valueOf(Integer.valueOf(dramaid) - 1));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    intent.putExtra("invokeFrom", "xunma");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A missing target activity is caught and logged, so nothing launches and no
                    // error reaches the caller.
                    try {
                        cxt.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
