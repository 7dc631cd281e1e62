package com.baidu.roosdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.roosdk.dlna.DlnaService;

public class ShutdownBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent server = new Intent(context, DlnaService.class);
		context.startService(server);
	}
}
