/*
 * Opens a third-party app on the deep link from the play info's "jump_path", using a fixed action
 * and target package. Unlike the other players, it launches on the calling thread and first checks
 * that some activity resolves the intent. Because this is the YST player, the base startPlay does
 * not stop the built-in YST media player.
 */
package com.baidu.roosdk.thirdplayer.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.baidu.roosdk.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ThirdPlayer(type = "yst")
public class YSTPlayer extends BasePlayer {
    public String TAG = "ystPlayer";

    public YSTPlayer(Context context, String ysInfo) {
        cxt = context;

        playerType = "yst";
        playerName = "云视听";
        playerPkgName = "com.ktcp.video";
        iconId =  R.mipmap.ic_det_yst;

        try {
            JSONObject ysObj = new JSONObject(ysInfo);
            if (ysObj != null) {
                // A JSON error leaves jumpPath null, and startPlay then launches nothing.
                jumpPath = ysObj.getString("jump_path");
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void startPlay(){
        Log.i(TAG, "jump path is " + jumpPath);
        // The base steps, including the play notification, run even when jumpPath is missing.
        super.startPlay();
        if (jumpPath == null) {
            Log.e(TAG, "jump path is missing");
            return;
        }
        final Intent intent = new Intent();
        final Uri data = Uri.parse(jumpPath);
        intent.setData(data);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        intent.setAction("com.tencent.qqlivetv.open");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final String packageName = "com.ktcp.video";
        intent.setPackage(packageName);

        // When no activity in the target package matches, the intent is not sent and only an error
        // is logged, so startActivity is never reached with an unresolvable intent.
        final List<ResolveInfo> activities = cxt.getPackageManager().queryIntentActivities(intent, 0);
        final boolean isIntentSafe = activities.size() > 0;

        if (isIntentSafe) {
            try {
                cxt.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            Log.e(TAG, "activities.size, isIntentSafe is " + false);

        }
    }

    public String jumpPath;
}
