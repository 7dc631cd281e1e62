/*
 * Prints a reported exception's stack trace only while the static enabled flag is set.
 */
package com.baidu.tvshield.engine;

public class DebugLog
{
	public static boolean enabled = false;

	public static void logException(Throwable e) {
		if (enabled) {
			e.printStackTrace();
		}
	}
}
