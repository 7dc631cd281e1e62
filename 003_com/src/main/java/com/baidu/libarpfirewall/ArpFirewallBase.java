/*
 * Drives a native ARP firewall that runs as Android init services, by writing system properties.
 * init must succeed first: it needs the system binary and the system UID. It then records this
 * app's package and the callback service class in properties, so results come back to
 * ArpFirewallIntentService. Start, stop and check then set ctl.start to a service name, and
 * controlService refuses while inited is false.
 */
package com.baidu.libarpfirewall;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.baidu.hive.Reporter;

/**
 * 
 * ARP Firewall API
 * 
 */
public final class ArpFirewallBase {

	private static final String intentServiceName = ArpFirewallIntentService.class.getName();
	private static boolean inited = false;

	private ArpFirewallBase() {
	}

	/**	
	 * 通过SystemProperties的ctl.start启动指定的init服务
	 * 
	 * @param status 服务名
	 * @return 属性是否设置成功
	 */
	private static boolean controlService(String status) {
		// stop and startStrong write sys.arpFirewallStrong before they reach this check.
		if (!inited) {
			Log.e(ConstantConfig.TAG, "arpfirewall has to init");
			return false;
		}
		return SystemUtil.setProperty("ctl.start", status);
	}

	/**
	 * 启动checkarpfirewall服务检查arp防火墙状态
	 */
	public static boolean check() {
		return controlService("checkarpfirewall");
	}

	/**
	 * 初始化Arp防火墙，配置监听回调
	 */
	public static boolean init(Context context) {
		if (inited) {
			Log.i(ConstantConfig.TAG, "arpfirewall already inited");
			return true;
		}

		if (!MethodUtil.isSystemFixArp()) {
			Log.e(ConstantConfig.TAG, "arpfirewall init failed!");
			return false;
		}

		// This is reported before the UID check, so it is sent even when init then fails for a
		// non-system app.
		Reporter.getInstance().reportARPIntegration();
		if (!SystemUtil.isSystemAppUid(context)) {
			Log.e(ConstantConfig.TAG, "That is not SystemApp!!");
			return false;
		}

		// An SDK_INT above 19 picks the sys. keys and anything else picks the persist.sys. keys.
		// For example, API 19 writes persist.sys.arpCallbackPkgName and API 21 writes
		// sys.arpCallbackPkgName.
		String callbackPackageNameTag = Build.VERSION.SDK_INT > 19 ? ConstantConfig.CALL_BACK_PKG_NAME_TAG_ABOVE_5_KEY
				: ConstantConfig.CALL_BACK_PKG_NAME_TAG_BELLOW_5_KEY;
		String callbackClassNameTag = Build.VERSION.SDK_INT > 19 ? ConstantConfig.CALL_BACK_CLS_NAME_TAG_ABOVE_5_KEY
				: ConstantConfig.CALL_BACK_CLS_NAME_TAG_BELLOW_5_KEY;

		SystemUtil.setProperty(callbackPackageNameTag, context.getPackageName());
		SystemUtil.setProperty(callbackClassNameTag, intentServiceName);

		inited = true;
		return true;
	}

	/**
	 * arpfirewall弱模式
	 */
	public static void startLight() {
		startIfNotRunning();
	}

	/**
	 * arp防火墙强模式
	 */
	public static boolean startStrong() {
		SystemUtil.setProperty(ConstantConfig.IS_ARPFIREWALL_STRONG, "true");
		Reporter.getInstance().reportARPStart();
		return startIfNotRunning();
	}

	public static boolean stop() {
		SystemUtil.setProperty(ConstantConfig.IS_ARPFIREWALL_STRONG, "false");
		return controlService("stoparpfirewall");
	}

	private static boolean startIfNotRunning() {
		// init publishes init.svc.<name> with the service state. "running" returns true without a
		// restart. Any other value, including the default "stopped" when the property is
		// unreadable, leads to a start request.
		String status = SystemUtil.getProperty("init.svc.startarpfirewall", "stopped");
		Log.i(ConstantConfig.TAG, "status : " + status);
		if ("running".equals(status)) {
			Log.i(ConstantConfig.TAG, "arpfirewall light!");
			return true;
		} else {
			return controlService("startarpfirewall");
		}
	}
}
