/*
 * Launches a third-party video app through an implicit intent carrying a video ID and an optional
 * episode index from the play-info JSON. The constructor fixes the identity fields and parses the
 * play info. startPlay runs the base-class steps and then posts the launch to the main thread. If
 * videoid is empty, only the base steps run.
 */
package com.baidu.roosdk.thirdplayer.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.roosdk.R;

import org.json.JSONException;
import org.json.JSONObject;

@ThirdPlayer(type = "bee")
public class BeePlayer extends BasePlayer {

    private  final static String TAG = "BeePlayer";

    public BeePlayer(Context context, String beeInfo) {
      cxt = context;
      playerType = "bee";
      playerName = "蜜蜂视频";
      playerPkgName = "cn.beevideo";
      iconId = R.mipmap.ic_det_mf;

       // Keys are read in order, so a missing "videodramaid" still leaves videoid set. A missing
       // "videoid" leaves both fields null, and startPlay then launches nothing.
       try {
            JSONObject beeObj = new JSONObject(beeInfo);
            if ( beeObj != null) {
                videoid = beeObj.getString("videoid");
                dramaid = beeObj.getString("videodramaid");
             }
        } catch (JSONException e) {
            e.printStackTrace();
         }
    }

    @Override
    public void startPlay(){
        Log.i(TAG, "startPlay");
        super.startPlay();
        if (!TextUtils.isEmpty(videoid)) {
            Handler handler = new Handler(Looper.getMainLooper());
            //在主线程中调用
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.mipt.videohj.intent.action.VOD_PLAY_ACTION");
                    intent.putExtra("extra_video_id", videoid);
                    if (!TextUtils.isEmpty(dramaid)) {
                        // dramaid is taken as 1-based and sent 0-based: "3" becomes "2". A
                        // non-numeric value is left out and the video still starts.
                        try {
                            intent.putExtra("extra_drama_index", String.valueOf(Integer.valueOf(dramaid) - 1));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    intent.putExtra("invokeFrom", "xunma");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // The intent names no package, so any app that handles this action can
                        // receive it. A failed start is only printed.
                        cxt.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public String videoid;
    public String dramaid;

}
