/*
 * Receives DNS behaviour results from the callback service and republishes each one as a
 * DnsStatusEvent on the default EventBus, where DnsProtectWrapperApp handles it.
 */
package com.baidu.fixdns;

import c.b.libccb.inner.InnerCallbackSerivce;

import com.baidu.common.log.BDLog;

import org.greenrobot.eventbus.EventBus;

public class DnsProtectCallback extends InnerCallbackSerivce {
    public final static String TAG = "DnsProtectCallback";
    @Override
    public void onDnsBehaviourResult(String behaviour, boolean success) {
        BDLog.i(TAG, "onDnsBehaviourResult:" + behaviour + " value:" + success);
        EventBus.getDefault().post(new DnsStatusEvent(behaviour, success));
    }

    /**
     * Package-private event; DnsProtectWrapperApp.handleDnsStatusEvent reads its fields directly.
     */
    static class DnsStatusEvent {
        String behaviour;
        boolean success;

        DnsStatusEvent(String behaviour, boolean success) {
            this.behaviour = behaviour;
            this.success = success;
        }
    }
}
