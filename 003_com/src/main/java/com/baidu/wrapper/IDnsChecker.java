/*
 * Starts a DNS protection check for DnsProtectionWrapperCheck, given the application context.
 */
package com.baidu.wrapper;

import android.content.Context;

public interface IDnsChecker {
	void check(Context context);
}
