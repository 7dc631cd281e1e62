package com.baidu.utils;

import android.content.Context;

import com.baidu.common.log.BDLog;
import com.baidu.common.network.NetStatus;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Process-wide watcher of the Wi-Fi network in use: on each connectivity change (NetStatus must
 * be initialised) it compares the connected Wi-Fi name with the last one and tells the callback
 * when the device joined another Wi-Fi network.
 */
public enum ShiledWrapperNetUtil {

    INSTANCE;

    /**
     * Told when the connected Wi-Fi network changes.
     */
    public interface WifiDidChangeCallback {
        void onWifiChange();
    }

    private WeakReference<Context> contextRef;
    private volatile WifiDidChangeCallback callback;
    private String lastWifiName;

    /**
     * Starts watching; the Wi-Fi in use now is the one later changes are compared with.
     */
    public synchronized void onCreate(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        lastWifiName = NetStatus.getWifiName(context);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setWifiDidChangeCallback(WifiDidChangeCallback callback) {
        this.callback = callback;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handlerNetStatusEvent(NetStatus.NetStatusEvent event) {
        if (!event.isConnected() || !checkWifiChanged()) {
            return;
        }
        BDLog.i("ShiledWrapper", "wifi changed to " + lastWifiName);
        WifiDidChangeCallback cb = callback;
        if (cb != null) {
            cb.onWifiChange();
        }
    }

    /**
     * Whether the connected Wi-Fi differs from the last one seen; a network without a Wi-Fi name
     * (Ethernet, or a name that cannot be read) changes nothing.
     */
    private synchronized boolean checkWifiChanged() {
        Context context = contextRef == null ? null : contextRef.get();
        if (context == null) {
            return false;
        }
        String wifiName = NetStatus.getWifiName(context);
        if (wifiName == null || wifiName.equals(lastWifiName)) {
            return false;
        }
        lastWifiName = wifiName;
        return true;
    }
}
