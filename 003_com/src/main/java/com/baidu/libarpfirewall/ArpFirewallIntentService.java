/*
 * Receives result intents for the native firewall, whose callback properties name this class, and
 * forwards each reported state to CooperativeCommunicationBridge. Start results are also reported
 * as open success or failure, together with the given reason.
 */
package com.baidu.libarpfirewall;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import c.b.libccb.inner.CooperativeCommunicationBridge;

import com.baidu.hive.Reporter;

public class ArpFirewallIntentService extends IntentService {
	public ArpFirewallIntentService() {
		super("ArpFirewallIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null == intent) {
			Log.e(ConstantConfig.TAG, "onHandleIntent intent is null!!");
			return;
		}

		// Only the first extra present is handled, in the order start, stop, check. A missing
		// boolean defaults to false.
		if (intent.hasExtra("arp_start_behaviour")) {
			boolean arp_start_behaviour = intent.getBooleanExtra("arp_start_behaviour", false);
			Log.i(ConstantConfig.TAG, "start arpfirewall " + arp_start_behaviour);
			CooperativeCommunicationBridge.postArpFirewallState(getApplicationContext(), "arp_start_behaviour",
					arp_start_behaviour);

			// The reason is null when the extra is absent, and it is passed to the reporter as is.
			String arpStartReason = intent.getStringExtra("arp_mac_or_reason");
			Log.i(ConstantConfig.TAG, "arp_mac_or_reason:" + arpStartReason);
			if (arp_start_behaviour) {
				Reporter.getInstance().reportARPOpenSuc(arpStartReason);
			} else {
				Reporter.getInstance().reportARPOpenFail(arpStartReason);
			}

		} else if (intent.hasExtra("arp_stop_behaviour")) {
			boolean arp_stop_behaviour = intent.getBooleanExtra("arp_stop_behaviour", false);
			Log.i(ConstantConfig.TAG, "stop arpfirewall " + arp_stop_behaviour);
			CooperativeCommunicationBridge.postArpFirewallState(getApplicationContext(), "arp_stop_behaviour",
					arp_stop_behaviour);

		} else if (intent.hasExtra("arp_check_behaviour")) {
			// Check results are posted but, unlike start results, not reported.
			boolean arp_check_behaviour = intent.getBooleanExtra("arp_check_behaviour", false);
			CooperativeCommunicationBridge.postArpFirewallState(getApplicationContext(), "arp_check_behaviour",
					arp_check_behaviour);
		}
	}

}
