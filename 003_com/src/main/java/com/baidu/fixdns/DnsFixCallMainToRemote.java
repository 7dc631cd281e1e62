/*
 * Relays DNS-fix requests through a service. checkFixDns and stopFixDns start it with an operate
 * extra, and onHandleIntent posts that extra as an OperateEvent on the default EventBus, where
 * DnsProtectWrapperApp acts on it.
 */
package com.baidu.fixdns;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import c.b.libccb.util.ServiceUtil;

import com.baidu.tvsafe.dnsprotection.DnsProtectionMethod;

import org.greenrobot.eventbus.EventBus;

public class DnsFixCallMainToRemote extends IntentService {

    public final static String OPERATE = "operate";
    public final static String CHECK_FIX_DNS = "check_fix_dns";
    public final static String STOP_FIX_DNS = "stop_fix_dns";

    public DnsFixCallMainToRemote() {
        super("DnsFixCallMainToRemote");
    }

    public static void checkFixDns(Context context) {
        // Returns without starting the service when system-DNS-fix mode is off.
        if (!DnsProtectionMethod.isSystemDnsFix()) {
            return;
        }
        Intent intent = new Intent(context, DnsFixCallMainToRemote.class);
        intent.putExtra(OPERATE, CHECK_FIX_DNS);
        ServiceUtil.tryStartService(context, intent);
    }

    public static void stopFixDns(Context context) {
        if (!DnsProtectionMethod.isSystemDnsFix()) {
            return;
        }
        Intent intent = new Intent(context, DnsFixCallMainToRemote.class);
        intent.putExtra(OPERATE, STOP_FIX_DNS);
        ServiceUtil.tryStartService(context, intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String operate = intent.getStringExtra(OPERATE);
            // The value is posted unchanged; the subscriber decides whether it means check, stop
            // or neither.
            EventBus.getDefault().post(new OperateEvent(operate));
        }
    }

    public static class OperateEvent {
        public String value;

        OperateEvent(String value) {
            this.value = value;
        }
    }

}
