/*
 * Polls the entry every 2 seconds and stops as soon as it is finished. If it is still unfinished
 * on the 90th poll, about 180 seconds in, it reports an empty result and an end to the callback.
 */
package com.baidu.libavp.ui;

import android.os.RemoteException;

import com.baidu.common.log.BDLog;

import java.util.LinkedList;

class ScanTimeoutWatcher implements Runnable {

	final AvpCheckEntry entry;

	ScanTimeoutWatcher(AvpCheckEntry entry) {
		this.entry = entry;
	}

	@Override
	public void run() {
		int i = 0;
		do {
			++i;
			try {
				Thread.sleep(2000);
				// 每 2 秒检查一次，第 90 次仍未结束则按超时处理
				if (i == 90 && !entry.finished) {
					BDLog.e(AvpCheckEntry.TAG, "avp timeout !!!");
					entry.callback.onAvpFinish(new LinkedList<>());
					// 上报耗时 3小时(180*60*1000 ms)
					entry.callback.onAvpEnd(10800000L);
					break;
				}
			} catch (InterruptedException e) {
				// An interrupt does not stop the watch; the loop keeps polling.
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (entry.finished) {
				break;
			}
		} while (true);
		BDLog.i(AvpCheckEntry.TAG, "avp job finish");
	}
}
