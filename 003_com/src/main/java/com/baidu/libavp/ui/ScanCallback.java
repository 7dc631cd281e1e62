/*
 * Receives the AVP scan events for one AvpCheckEntry and writes its shared state. Cancel and end
 * only mark the entry finished, and end also unregisters from the wrapper; progress events are
 * ignored.
 */
package com.baidu.libavp.ui;

import android.os.RemoteException;

import com.baidu.libavp.AvpCallback;
import com.baidu.libavp.AvpScanResult;
import com.baidu.libavp.core.AvpWrapper;

import java.util.List;

class ScanCallback extends AvpCallback.Stub {

	final AvpCheckEntry entry;

	ScanCallback(AvpCheckEntry entry) {
		this.entry = entry;
	}

	@Override
	public void onAvpCancel() throws RemoteException {
		entry.finished = true;
	}

	@Override
	public void onAvpEnd(long timeOfScanning) throws RemoteException {
		entry.finished = true;
		AvpWrapper.getInstance().unregister();
	}

	@Override
	public void onAvpFinish(List<AvpScanResult> store)
			throws RemoteException {
		// A finish that arrives after the scan is already marked finished, for example after the
		// timeout watcher's empty result, is dropped.
		if (entry.finished) {
			return;
		}
		entry.finished = true;
		entry.store = store;
		int time = entry.updateRiskState();
		if (0 < time) {
			entry.risk(time);
		}
		entry.finish();
		entry.reportResults(store, System.currentTimeMillis() - entry.startTime);
	}

	@Override
	public void onAvpProgress(int type, int value, AvpScanResult asr)
			throws RemoteException {
	}

}
