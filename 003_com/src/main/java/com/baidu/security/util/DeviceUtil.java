/*
 * Reads device identifiers and build properties from Android system services and Build fields.
 * IMEI and IMSI reads are gated on READ_PHONE_STATE from API 23 on, and a missing value becomes an
 * empty string. getCarrierName derives a short code from the IMSI prefix. getEncryptedDeviceId
 * joins IMEI and Android ID, masks the bytes and hashes them through Md5Util. Every call queries
 * the system again, since nothing is cached.
 */
package com.baidu.security.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceUtil {

    /**
     * Maps the IMSI prefix to a code: "46000" or "46002" gives "CM", "46001" gives "CU" and
     * "46003" gives "CT". Any other prefix, or an empty IMSI, returns "".
     */
    public static String getCarrierName(Context context) {
        String imsi = getImsi(context);
        if (TextUtils.isEmpty(imsi)) {
            return "";
        }
        String str = "";
        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            str = "CM";
        } else if (imsi.startsWith("46001")) {
            str = "CU";
        } else if (imsi.startsWith("46003")) {
            str = "CT";
        }
        return str;
    }

    /**
     * Builds "imei:androidId", XORs each byte with a fixed mask and returns the MD5 hex. When both
     * ids are empty the input is still ":", so md5Digest never takes its empty-input null path
     * here.
     */
    public static String getEncryptedDeviceId(Context context) {
        byte magic = (byte) 0xf6;
        byte[] content = (getImei(context) + ":" + getAndroidId(context)).getBytes();
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (magic ^ content[i]);
        }
        return Md5Util.md5Digest(content);
    }

    public static String getImei(Context context) {
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = "";

        LogUtil.logNotice("DeviceUtil", "check permission Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);

        // From API 23 the permission is a runtime grant, so it is checked for this process first.
        // Without the grant getDeviceId is not called and the id stays empty.
        if (Build.VERSION.SDK_INT >= 23) {
            final int myPid = android.os.Process.myPid();
            final int myUid = android.os.Process.myUid();
            final boolean granted = PackageManager.PERMISSION_GRANTED == context.checkPermission(Manifest.permission.READ_PHONE_STATE, myPid, myUid);

            LogUtil.logNotice("DeviceUtil", "check permission READ_PHONE_STATE granted : " + granted);

            if (granted) {
                id = tMgr.getDeviceId();
            }
        } else {
            id = tMgr.getDeviceId();
        }

        // Null becomes "", so callers and the concatenation in getEncryptedDeviceId never see
        // null.
        if (TextUtils.isEmpty(id)) {
            id = "";
        }

        LogUtil.logNotice("DeviceUtil", "check permission, return id : " + id);
        return id;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? "" : androidId;
    }

    public static String getImsi(Context context) {
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String sid = "";

        LogUtil.logNotice("DeviceUtil", "check permission Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);

        // Applies the same runtime-permission gate as getImei, here for the subscriber id.
        if (Build.VERSION.SDK_INT >= 23) {
            final int myPid = android.os.Process.myPid();
            final int myUid = android.os.Process.myUid();
            final boolean granted = PackageManager.PERMISSION_GRANTED == context.checkPermission(Manifest.permission.READ_PHONE_STATE, myPid, myUid);

            LogUtil.logNotice("DeviceUtil", "check permission READ_PHONE_STATE granted : " + granted);

            if (granted) {
                sid = tMgr.getSubscriberId();
            }
        } else {
            sid = tMgr.getSubscriberId();
        }

        if (TextUtils.isEmpty(sid)) {
            sid = "";
        }

        LogUtil.logNotice("DeviceUtil", "check permission, return sid : " + sid);
        return sid;
    }

    public static String getDisplayVersion() {
        return Build.DISPLAY;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Only the primary ABI decides the result. Any value starting with "armeabi", such as
     * "armeabi-v7a", returns true, "arm64-v8a" does not match, and an empty ABI returns false.
     */
    public static boolean isArmCpu() {
        String brandAbi = Build.CPU_ABI;
        String brandAbi2 = Build.CPU_ABI2;
        String abi = Build.CPU_ABI;

        LogUtil.logNotice("DeviceUtil", "cpu abi = " + abi + ", brand abi: " + brandAbi + ", abi2: " + brandAbi2);

        return TextUtils.isEmpty(abi) ? false : abi.startsWith("armeabi");
    }

}
