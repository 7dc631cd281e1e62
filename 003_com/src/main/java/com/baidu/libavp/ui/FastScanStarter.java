/*
 * Once the AVP service is bound, stores its process on the entry, starts a fast scan that reports
 * to the entry's callback, and starts the timeout watcher even if that start call fails.
 */
package com.baidu.libavp.ui;

import android.os.RemoteException;

import com.baidu.libavp.IAvpProcess;
import com.baidu.libavp.core.AvpWrapper;

class FastScanStarter implements AvpWrapper.OnServiceConnectListener {

	final AvpCheckEntry entry;

	FastScanStarter(AvpCheckEntry entry) {
		this.entry = entry;
	}

	@Override
	public void reach(IAvpProcess process) {
		entry.process = process;
		try {
			entry.process.startFastScan(false, entry.callback, false);
			entry.startTimeoutWatch();
		} catch (RemoteException e) {
			e.printStackTrace();
			entry.startTimeoutWatch();
		}
	}
}
