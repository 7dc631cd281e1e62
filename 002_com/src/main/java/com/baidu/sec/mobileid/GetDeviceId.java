package com.baidu.sec.mobileid;

import android.content.Context;

import com.baidu.sec.mobileid.util.ReflectUtil;

/**
 * Ways to read the device id of a SIM slot from a telephony manager. MobileId calls every method
 * declared here with (slot, manager, Context), so each is static and has that shape.
 */
public class GetDeviceId {

    /**
     * The manager's getDeviceId(slot); null when it has none or it fails.
     */
    public static String getDeviceIdBySlot(int slot, Object telephonyManager, Context context) {
        Object id = ReflectUtil.invoke(ReflectUtil.getMethod(telephonyManager.getClass(), "getDeviceId", int.class),
                telephonyManager, slot);
        return id instanceof String ? (String) id : null;
    }
}
