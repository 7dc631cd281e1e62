/*
 * Broadcast receiver whose onReceive does nothing with any broadcast it receives.
 */
package com.baidu.rootv.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
