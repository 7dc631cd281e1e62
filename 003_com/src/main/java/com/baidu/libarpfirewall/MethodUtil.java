package com.baidu.libarpfirewall;

import android.util.Log;

import java.io.File;

/**	
 * 
 * 判断系统是否提供arpfirewall
 * 
 */
public final class MethodUtil {
	
	/**
	 * Method
	 */
	public enum Method {

		    /**
		     * No system arpfirewall found.
		     */
		    UNKNOW,

		    /**
		     * Fix arp by system.
		     */
		    ARPFIREWALL,

	}

	private static Method currentMethod;

	static {
		// Defaults to UNKNOW so any failure to find the binary leaves the firewall unsupported.
		currentMethod = Method.UNKNOW;
		
		// The check runs once at class load; a binary added or removed later is not seen until the
		// process restarts.
		// The system property roo.arpfirewall.path, when set, names the binary instead (a stand-in
		// off the device).
		File c_arpFirewallFile = new File(System.getProperty("roo.arpfirewall.path", "/system/bin/arpfirewall"));
		if (c_arpFirewallFile.exists()) {
			Log.i(ConstantConfig.TAG, "ArpFirewallBase exists!!");
			currentMethod = Method.ARPFIREWALL;
		} else {
			Log.i(ConstantConfig.TAG, "ArpFirewallBase not in here!!");
		}
	}

	private static Method getCurrentMethod() {
		return currentMethod;
	}

	public static boolean isSystemFixArp() {
		return MethodUtil.getCurrentMethod() == Method.ARPFIREWALL;
	}
}
