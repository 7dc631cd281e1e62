/*
 * Wraps ArpFirewallBase for app code. init runs the base init until it succeeds, startArpFirewall
 * chooses light or strong mode under a lock, and stopArpFirewall hands the stop to
 * ArpFixMainToNetIntentService. Choosing strong mode reads the auto_start_arpfw preference, and
 * that read also shows a throttled toast about a detected ARP attack.
 */
package com.baidu.libarpfirewall.appwapper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.baidu.ToastHelper;
import com.baidu.common.file.SPUtil;
import com.baidu.common.network.NetStatus;
import com.baidu.libarpfirewall.ArpFirewallBase;
import com.baidu.libarpfirewall.ConstantConfig;
import com.baidu.report.ReportHelp;

/**
 * 
 * 这个封装简化arp防火墙引入，使API调用变得更为简单
 * 
 */
public final class ArpFirewallAppHelper {

	private static boolean inited = false;
	private static final Object lock = new Object(); //avoid arpfirewall start twice

	private ArpFirewallAppHelper() {
	}

	private static boolean isAutoStartEnabled(Context context) {
		// The preference defaults to enabled when it was never written. The toast check runs here
		// on each non-direct start.
		Boolean isEnable = SPUtil.get(context, "auto_start_arpfw", true);
		showArpToast(context, isEnable);
		return isEnable;
	}

	// 初始化设置
	public static void init(Context context) {
		if (inited) {
			Log.i(ConstantConfig.TAG, "already init!!");
			return;
		}
		// A failed base init leaves inited false, so a later call retries it.
		inited = ArpFirewallBase.init(context);
	}

	// init设置OK则允许启动服务
	public static boolean isCanStartArpFirewall() {
		return inited;
	}

	/**	
	 * 外部接口
	 * 
	 * @param context
	 * @param isDirectMode 控制arpfw的启动模式，强模式和弱模式
	 */
	public static boolean startArpFirewall(Context context, boolean isDirectMode) {
		// Serializes starts, so two callers cannot both see the service stopped and request it
		// twice.
		synchronized (lock) {
			if (!inited) {
				Log.i(ConstantConfig.TAG, "not inited!!");
				return false;
			}

			// Light mode returns false even when the service starts. Only strong mode returns the
			// start result.
			if (isDirectMode) { // isDirectMode，弱模式
				ArpFirewallBase.startLight();
				return false;
			}

			if (!isAutoStartEnabled(context)) {
				ArpFirewallBase.startLight();
				return false;
			}

			// Writes the strong flag, reports the start, then starts the service if it is not
			// already running.
			return ArpFirewallBase.startStrong();
		}
	}

	/**	
	 * 外部接口
	 * 
	 * @param context
	 */
	public static void stopArpFirewall(Context context) {
		// The stop runs on the service's worker thread rather than the caller's.
		context.startService(new Intent(context, ArpFixMainToNetIntentService.class));
	}

	// 检测到ARP时的Toast提示控制，是否显示，显示什么文字
	private static void showArpToast(final Context context, final boolean isEnable) {
		final String wifiName = NetStatus.getWifiName(context);
		// With no Wi-Fi name there is no toast and no timestamp update.
		if (wifiName == null) {
			return;
		}
		final SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
		final String lastWifiName = SP.getString("lastArpfirewallToastWifiName", "");
		if (wifiName.equals(lastWifiName)) {
			long lastShowTime = SP.getLong("lastArpfirewallToastShowTime", 0);
			// A repeat on the same network within six hours (21,600,000 ms) is suppressed. For
			// example, after a toast at 12:00, the same network at 17:00 is skipped and at 19:00
			// shows again. A different network, or a stored time of 0, goes on to show.
			if (lastShowTime != 0 && System.currentTimeMillis() - lastShowTime < 6 * 60 * 60 * 1000) {
				return;
			}
		}
		String toastText = null;
		if (isEnable) {
			Log.i(ConstantConfig.TAG, "已开启");
			toastText = "检测到ARP攻击，百度电视助手已开启ARP防火墙";
		} else {
			Log.i(ConstantConfig.TAG, "建议打开");
			toastText = "检测到ARP攻击，建议打开百度电视助手ARP防火墙";
		}
		ReportHelp.INSTANCE.reportARPToast(toastText);
		ToastHelper.showToast(new ToastHelper.ToastBuilder(context).text(toastText).duration(Toast.LENGTH_LONG), false);
		// The name is read again for storage, and a null at this point is saved as an empty
		// string.
		String currenWifiName = NetStatus.getWifiName(context);
		if (currenWifiName == null) {
			currenWifiName = "";
		}
		SP.edit().putString("lastArpfirewallToastWifiName", currenWifiName).apply();
		SP.edit().putLong("lastArpfirewallToastShowTime", System.currentTimeMillis()).apply();
	}
}
