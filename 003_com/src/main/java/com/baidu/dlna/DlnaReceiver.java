/*
 * Starts DlnaService on any broadcast that reaches this receiver, then resets that service's
 * enabled state to the manifest default. Exceptions from either step are caught and logged, not
 * rethrown.
 */
package com.baidu.dlna;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.baidu.common.LogUtils;

public class DlnaReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Intent itStart = new Intent(context, DlnaService.class);
			context.startService(itStart);

			// The package name plus the simple name gives "com.baidu.dlna.DlnaService", which is
			// paired with this app's own package to name the component.
			enableComponent(context, DlnaService.class.getPackage().getName() + "." + DlnaService.class.getSimpleName());
		} catch (Exception e) {
			LogUtils.error("DlnaReceiver", e.toString());
		}
	}

	private static void enableComponent(Context context, String componentName) {
		PackageManager pm = context.getPackageManager();
		ComponentName componentTest = new ComponentName(context.getPackageName(), componentName);
		// DONT_KILL_APP keeps this app's process running while the component state changes.
		pm.setComponentEnabledSetting(componentTest, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
	}
}
