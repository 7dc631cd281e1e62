/*
 * Background service that turns a DNS-fix result, delivered as intent extras, into a numeric
 * display state and posts it on the default EventBus as a FixDnsChangeEvent. The extras carry a
 * behaviour name and a success flag. DnsProtectWrapperApp starts this service only when the main
 * process is running.
 */
package com.baidu.fixdns;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.common.log.BDLog;

import org.greenrobot.eventbus.EventBus;

public class DnsFixCallBackToMain extends IntentService {
    protected final static String TAG = "DnsFixCallBackToMain";
    public static final String IS_FIX_DNS_SUC = "IS_FIX_DNS_SUC";
    public static final String FIX_DNS_BEHAVIOUR = "FIX_DNS_BEHAVIOUR";

    /**
     * Display states carried by FixDnsChangeEvent: -1, 0 or 1, chosen in onHandleIntent from the
     * behaviour and the success flag.
     */
    public static final int SHOW_FIX_DNS_START_FAIL = -1;
    public static final int SHOW_FIX_DNS_NORMAL = 0;
    public static final int SHOW_FIX_DNS_START_SUC = 1;

    public DnsFixCallBackToMain() {
        super(TAG);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        BDLog.i(TAG, "onHandleIntent");
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean isFixDnsSuc = bundle.getBoolean(IS_FIX_DNS_SUC);

                String behaviour = bundle.getString(FIX_DNS_BEHAVIOUR);
                // A missing or empty behaviour posts no event at all, whereas a missing success
                // flag is read as false.
                if (TextUtils.isEmpty(behaviour)) {
                    return;
                }

                // A failed start gives -1 and a successful one gives 1. A check gives 1 on success
                // and 0 otherwise. A stop is inverted: success gives 0 and failure gives 1.
                // Unknown behaviours give 0.
                int type;
                switch (behaviour) {
                    case DnsProtectWrapperApp.START_BEHAVIOUR:
                        type = isFixDnsSuc ? SHOW_FIX_DNS_START_SUC : SHOW_FIX_DNS_START_FAIL;
                        break;
                    case DnsProtectWrapperApp.CHECK_BEHAVIOUR:
                        type = isFixDnsSuc ? SHOW_FIX_DNS_START_SUC : SHOW_FIX_DNS_NORMAL;
                        break;
                    case DnsProtectWrapperApp.STOP_BEHAVIOUR:
                        type = isFixDnsSuc ? SHOW_FIX_DNS_NORMAL : SHOW_FIX_DNS_START_SUC;
                        break;
                    default:
                        type = SHOW_FIX_DNS_NORMAL;
                        break;
                }

                BDLog.i(TAG, "type : " + type );
                EventBus.getDefault().post(new FixDnsChangeEvent(type));
            }
        }
    }

    public static class FixDnsChangeEvent {
        public int type;

        public FixDnsChangeEvent(int type) {
            this.type = type;
        }
    }
}
