/*
 * Keeps DnsprotectionBridgeService's shared static binder in step with the bound service: it is
 * set on connect and cleared on disconnect.
 */
package com.baidu.tvsafe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class DnsprotectionServiceConnection implements ServiceConnection
{
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		DnsprotectionBridgeService.binder = service;
		Log.i("DnsprotectionBridgeService", "onServiceConnected");
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		DnsprotectionBridgeService.binder = null;
		// The binder is cleared before asking DnsprotectionBridgeService to connect again with its
		// stored appContext, so there is no stale handle while the rebind is pending.
		DnsprotectionBridgeService.connectService(DnsprotectionBridgeService.appContext);
		Log.i("DnsprotectionBridgeService", "onServiceDisconnected");
	}
}
