/*
 * Lets DnsprotectionBridgeService bind to the DNS protection bridge service inside a plugin, using
 * RePlugin's plugin service client.
 */
package com.baidu.tvsafe;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.component.service.PluginServiceClient;

public class RePluginLauncher implements
		com.baidu.tvsafe.DnsprotectionBridgeService.IServiceLauncher {

	@Override
	public boolean bindService(Context context, Intent service, ServiceConnection conn, int flags) {
		// The incoming intent is not used; the target is always the fixed plugin name and service
		// class built here.
		Intent intent = RePlugin.createIntent(
				"com.baidu.libdnsprotection",
				"com.baidu.tvsafe.dnsprotection.SafehttpBridgeService");
		return PluginServiceClient.bindService(context, intent, conn, flags);
	}
}
