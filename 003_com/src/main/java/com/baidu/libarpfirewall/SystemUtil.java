/*
 * Reads and writes Android system properties through reflection on the hidden
 * android.os.SystemProperties class, and tests whether the app runs as the system UID.
 */
package com.baidu.libarpfirewall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

/**
 * 
 * 属性值
 * 
 */
public final class SystemUtil {
	private SystemUtil() {
	}

	@SuppressWarnings("unchecked")
	public static String getProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			// Any exception is printed and leaves defaultValue as the result.
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			// The class object stands as the receiver, and invoke ignores it because get is
			// static.
			value = (String) (get.invoke(c, key, defaultValue));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static boolean isSystemAppUid(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					ApplicationInfo.FLAG_SYSTEM);
			// Only the exact system UID passes. A preinstalled app running under another UID
			// returns false.
			if (ai.uid == android.os.Process.SYSTEM_UID) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static boolean setProperty(String key, String value) {
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method set = c.getMethod("set", String.class, String.class);
			set.invoke(c, key, value);
		} catch (Exception e) {
			e.printStackTrace();
			// A true result only means the set call did not throw.
			return false;
		}
		return true;
	}

}
