/*
 * Wraps an external TV video app as one of the selectable players. The constructor fixes the app's
 * type, display name, package and icon, and reads a "jump_path" from the JSON info string.
 * startPlay turns that path into a URI intent, and handleIntent sends it to the app's open action,
 * starting it only when the package manager finds an activity that can take it.
 */
package com.baidu.tvplayer.thirdplayer.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.baidu.tvplayer.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YSTPlayer extends BasePlayer {
	public String TAG = "ystPlayer";
	public String jumpPath;

	public YSTPlayer(Context cxt, String info) {
		this.cxt = cxt;
		playerType = "yst";
		playerName = "\u4e91\u89c6\u542c";
		playerPkgName = "com.ktcp.video";
		iconId = R.mipmap.ic_det_yst;

		try {
			JSONObject jo = new JSONObject(info);

			if (jo != null) {
				// getString throws JSONException when the key is absent or info is not valid JSON;
				// jumpPath then stays null and startPlay returns early.
				jumpPath = jo.getString("jump_path");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void startPlay() {
		Log.i(TAG, "jump path is " + jumpPath);
		if (jumpPath == null) {
			Log.e(TAG, "jump path is null, cannot start play");
			return;
		}
		// The base startPlay runs only once a usable path exists.
		super.startPlay();
		Intent intent = new Intent();
		intent.setData(Uri.parse(jumpPath));
		handleIntent(intent);

	}

	private void handleIntent(Intent intent) {
		intent.setAction("com.tencent.qqlivetv.open");
		// cxt need not be an Activity, and starting an activity from a non-Activity context
		// requires this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("com.ktcp.video");
		List<ResolveInfo> activities = cxt.getPackageManager()
				.queryIntentActivities(intent, 0);
		// An empty list means the package is not installed or has no activity for this action, so
		// the launch is skipped instead of failing in startActivity.
		boolean isIntentSafe = activities.size() > 0;
		// Start an activity if it's safe
		if (isIntentSafe) {
			try {
				cxt.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "activities.size, isIntentSafe is false");
		}
	}
}
