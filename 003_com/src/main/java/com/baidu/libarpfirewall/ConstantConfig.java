/*
 * Property keys shared by the firewall code. ArpFirewallBase uses the ABOVE_5 keys when SDK_INT
 * exceeds 19 and the BELLOW_5 keys otherwise. IS_ARPFIREWALL_STRONG holds "true" or "false".
 */
package com.baidu.libarpfirewall;

public class ConstantConfig {
	public static final String CALL_BACK_PKG_NAME_TAG_ABOVE_5_KEY = "sys.arpCallbackPkgName";
	public static final String CALL_BACK_CLS_NAME_TAG_ABOVE_5_KEY = "sys.arpCallbackClsName";
	public static final String CALL_BACK_PKG_NAME_TAG_BELLOW_5_KEY = "persist.sys.arpCallbackPkgName";
	public static final String CALL_BACK_CLS_NAME_TAG_BELLOW_5_KEY = "persist.sys.arpCallbackClsName";
	public static final String TAG = "ArpFirewallBase";
	public static final String IS_ARPFIREWALL_STRONG = "sys.arpFirewallStrong";
}
