/*
 * Singleton that runs one DNS protection check through a pluggable IDnsChecker and reports the
 * outcome to a single stored Callback. The caller runs init and setChecker first; check then
 * starts the checker. The result arrives later from DnsProtectionIntentService through
 * dispatchDnsResult. notifyEnd then invokes the callback and clears the checking flag, which the
 * service reads to decide whether a result is awaited.
 */
package com.baidu.wrapper;

import android.content.Context;
import android.util.Log;

import c.b.libccb.CallbackMgr;

import com.baidu.common.log.BDLog;

/**
 * DNS防护检测器
 *
 */

public class DnsProtectionWrapperCheck {

	public interface Callback {
		void onEnd(boolean success);
	}

	private static DnsProtectionWrapperCheck instance = new DnsProtectionWrapperCheck();
	private boolean initialized = false;
    /**
     * Only the latest callback is kept; a second check call replaces the first caller's callback.
     */
    private Callback callback;
	private Context context;
	private IDnsChecker checker;
	/**
	 * Volatile because the intent service reads it through isChecking, possibly on a thread other
	 * than the one that called check.
	 */
	private volatile boolean checking = false;

	private DnsProtectionWrapperCheck() {
	}

	public static DnsProtectionWrapperCheck getInstance() {
		return instance;
	}

	void dispatchDnsResult(String behaviour, boolean value) {

		Log.i("DnsProtectionCheck", "onDnsBehaviourResult:" + behaviour + " value:" + value);

		// behaviour一定是check_behaviour吗
		if (behaviour.compareTo("check_behaviour") == 0) {
			notifyEnd(value);
		}
	}

	/**
	 * Needs init and setChecker first. Without either the check ends at once with false.
	 * checking becomes true only after checker.check returns.
	 */
	public void check(Callback cb) {
		callback = cb;

		if (!initialized) {
			Log.e("DnsProtectionCheck", "check not execute!!");
			notifyEnd(false);
			return;
		}

		if (checker == null) {
			BDLog.e("DnsProtectionCheck", "checker is null!!!");
			notifyEnd(false);
		} else {
			Log.i("DnsProtectionCheck", "begin check");
			checker.check(context);
			checking = true;
		}
	}

	public void init(Context context) {
		// A repeat call only logs here; it still re-registers the callback target and overwrites
		// the stored context.
		if (initialized) {
			Log.i("DnsProtectionCheck", "DnsProtectionWrapperCheck has already inited!");
		}

		this.context = context.getApplicationContext();
		// Registers this package and the service's class name as the receiver of results, so
		// renaming or moving DnsProtectionIntentService changes what gets registered.
		CallbackMgr.addCallback(context, this.context.getPackageName(), DnsProtectionIntentService.class.getName());
		Log.i("DnsProtectionCheck", "addCallback: packageName:" + this.context.getPackageName() + "className:"
				+ DnsProtectionIntentService.class.getName());

		Log.i("DnsProtectionCheck", "DnsProtectionWrapperCheck is initing!");
		initialized = true;
	}

	public void setChecker(IDnsChecker checker) {
		BDLog.i("DnsProtectionCheck", "setChecker");
		this.checker = checker;
	}

	/**
	 * The callback stays stored after it fires; checking is cleared whether or not a callback was
	 * set.
	 */
	private void notifyEnd(boolean success) {
		if (callback != null) {
			callback.onEnd(success);
		}
		checking = false;
	}

	boolean isChecking() {
		return checking;
	}

}
