/*
 * Stops the firewall off the caller's thread. When the system binary was found, it clears the
 * strong flag and requests the stop service. The intent's contents are ignored.
 */
package com.baidu.libarpfirewall.appwapper;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.baidu.libarpfirewall.ArpFirewallBase;
import com.baidu.libarpfirewall.ConstantConfig;
import com.baidu.libarpfirewall.MethodUtil;

public class ArpFixMainToNetIntentService extends IntentService {
	public ArpFixMainToNetIntentService() {
		super("ArpFixMainToNetIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!MethodUtil.isSystemFixArp()) {
			Log.e(ConstantConfig.TAG, "stop fail");
			return;
		} else {
			ArpFirewallBase.stop();
		}
	}
}
