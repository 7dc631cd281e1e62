package com.baidu.sec.mobileid;

import android.content.Context;

/**
 * Ways to reach a telephony manager. MobileId calls every method declared here with a Context, so
 * each is static and takes only the Context.
 */
public class GetTelephonyManager {

    /**
     * The default telephony manager.
     */
    public static Object getDefaultTm(Context context) {
        return context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
