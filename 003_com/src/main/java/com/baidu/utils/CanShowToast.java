/*
 * Tracks whether a toast may be shown, and allows it again whenever the connected wifi name
 * changes. onCreate registers for EventBus events and records the current wifi name. Each network
 * event clears the cached wifi scan result, and on connect compares wifi names. Callers read
 * getState and call recoverState to block toasts until the next change.
 */
package com.baidu.utils;

import android.content.Context;

import com.baidu.common.file.SPUtil;
import com.baidu.common.network.NetStatus;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public enum CanShowToast {

	INSTANCE;

	private WeakReference<Context> contextWeakReference;
	private String lastWifiName;
	/**
	 * Starts true, so toasts are allowed before any recoverState call.
	 */
	private boolean state = true;

	public void onCreate(Context context) {

		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		lastWifiName = NetStatus.getWifiName(context);
		contextWeakReference = new WeakReference<Context>(context);
	}

	public void onDestory() {

		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		if (contextWeakReference != null) {
			contextWeakReference = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handlerNetStatusEvent(NetStatus.NetStatusEvent event) {

		// A network change invalidates the cached wifi scan result
		try {
			SPUtil.put(contextWeakReference.get(), "wifiscanresult", "");
			SPUtil.put(contextWeakReference.get(), "wifiscanresultsavetime", 0L);
		} catch (Throwable e) {
		}
		if (event.isConnected())
			checkWifiIsChange();
	}

	private void checkWifiIsChange() {

		if (contextWeakReference != null) {
			Context context = contextWeakReference.get();
			if (context != null) {
				String wifiName = NetStatus.getWifiName(context);
				// An unknown previous name counts as empty, so null then "HomeNet" still counts as
				// a change.
				if (lastWifiName == null)
					lastWifiName = "";
				// A null current name leaves both state and lastWifiName as they were.
				if (wifiName != null) {
					if (0 != lastWifiName.compareTo(wifiName)) {
						state = true;
						lastWifiName = wifiName;
					}
				}
			}
		}
	}

	public boolean getState() {

		return state;
	}

	public void recoverState() {

		state = false;
	}

}
