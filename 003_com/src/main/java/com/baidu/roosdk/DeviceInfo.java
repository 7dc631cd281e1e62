/*
 * Collects device and app identity values once and keeps them in static fields for the rest of the
 * SDK. init must run before the getters or wakeScreen are useful, and it does its work only while
 * uuid is still null, so later calls only log. It fills appContext, sdkVersion, appVersion, uuid,
 * macAddress and deviceId from the package manager, telephony, secure settings and Wi-Fi. The uuid
 * is derived from hashes of the Android ID, the telephony device ID and the SIM serial, so it
 * stays the same between runs as long as those inputs do.
 */
package com.baidu.roosdk;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.common.Logger2;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Application context saved by init and read by wakeScreen; null until init runs.
     */
    private static Context appContext;
    /**
     * Also acts as the init-done flag: init does its work only while this is null.
     */
    private static String uuid;
    /**
     * Telephony device ID, or the Android ID when that cannot be read; set only by init.
     */
    private static String deviceId;
    private static String macAddress;
    private static String sdkVersion;
    private static String appVersion;

    private static int supply = 0;

    /**
     * Null until init has read the package's versionName.
     */
    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * 点亮屏幕
     */
    public static void wakeScreen() {
        // Everything runs in one try, so any failure, including a null appContext before init,
        // ends the call silently.
        try {
            KeyguardManager km = (KeyguardManager) appContext
                    .getSystemService(appContext.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
            kl.disableKeyguard();

            PowerManager pManager = (PowerManager) appContext
                    .getSystemService(appContext.POWER_SERVICE);

            // ACQUIRE_CAUSES_WAKEUP makes acquire itself turn the screen on; the lock is released
            // at once, so nothing here keeps the screen lit afterwards.
            @SuppressWarnings("deprecation")
            PowerManager.WakeLock mWakeLock = pManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");

            mWakeLock.acquire();
            mWakeLock.release();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the telephony device ID, falling back to the Android ID when reading it throws
     * SecurityException; a null or empty result becomes "", so it never returns null.
     */
    private static String readDeviceId(Context ctx) {
        String deviceId = null;
        try {
            deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException ex) {
            deviceId = android.provider.Settings.Secure.getString(
                    ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(deviceId))
            deviceId = "";
        return deviceId;
    }

    /**
     * Returns the SIM serial; on SecurityException the initial "123456" default is kept, and a
     * null or empty result becomes "".
     */
    private static String readSimSerial(Context ctx) {
        String SimSerialNumber = "123456";
        try {
            SimSerialNumber = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        } catch (SecurityException ex) {
        }
        if (TextUtils.isEmpty(SimSerialNumber))
            SimSerialNumber = "";
        return SimSerialNumber;
    }

    /**
     * One-time setup called inside the package. sdkVersion comes from the manifest meta-data key
     * ROO_SDK_VERSION; on NameNotFoundException both versions stay null and setup carries on.
     */
    static void init(Context context) {
        Logger2.info("Utility", "init");
        if (uuid == null) {
            appContext = context.getApplicationContext();
            PackageManager packageManager = null;
            ApplicationInfo applicationInfo = null;
            try {
                packageManager = context.getPackageManager();
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Logger2.info("Utility", "applicaionid : " + context.getPackageName());
                supply = 0;
                Logger2.info("Utility", "supply : " + supply);
                sdkVersion = applicationInfo.metaData.getString("ROO_SDK_VERSION");
                PackageInfo pi = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                appVersion = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            // Prefixing "" guarantees non-null strings so hashCode can be called; a null Android
            // ID becomes the text "null".
            tmDevice = "" + readDeviceId(context);
            tmSerial = "" + readSimSerial(context);

            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            // The Android ID hash, sign-extended, fills the high 64 bits; the device hash fills
            // the top 32 and the serial hash the bottom 32 of the low half. The mask stops a
            // negative serial hash spreading: device hash 1 and serial hash -1 give
            // 0x00000001FFFFFFFF, while without it the result would be 0xFFFFFFFFFFFFFFFF.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            uuid = deviceUuid.toString();

            // Default kept when no wlan0 hardware address is found.
            macAddress = "02:00:00:00:00:00";
            // From API 23 the address is read from the interface named wlan0 instead of from
            // WifiInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<NetworkInterface> interfaces = null;
                try {
                    interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                for (NetworkInterface nf : interfaces) {
                    if (nf.getName().equalsIgnoreCase("wlan0")) {
                        // If getHardwareAddress throws, this empty array builds an empty string,
                        // so macAddress becomes "".
                        byte[] macBytes = new byte[0];
                        try {
                            macBytes = nf.getHardwareAddress();
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                        // Null means the interface has no hardware address; the loop stops and the
                        // default stays.
                        if (macBytes == null) {
                            break;
                        }

                        StringBuilder buf = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two uppercase hex digits and a colon, so bytes
                            // 0x0A, 0x1B give "0A:1B:", and the trailing colon is then cut to
                            // "0A:1B".
                            buf.append(String.format("%02X:", b));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }

                        macAddress = buf.toString();
                    }
                }
            } else {
                // Before API 23 the address comes from the current Wi-Fi connection info, and a
                // null value leaves the default.
                WifiManager wifiMan = (WifiManager) context.getSystemService(
                        Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                if (wifiInfo.getMacAddress() != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
            }

            // Unlike readDeviceId, a SecurityException here is only logged and leaves deviceId
            // null, which the next block replaces with the Android ID.
            try {
                deviceId = tm.getDeviceId(); // 取出DevicdID，可能获得不到
            } catch (SecurityException ex) {
                Logger2.warn("Utility", ex.toString());
            }
            if (deviceId == null) {
                deviceId = android.provider.Settings.Secure.getString(context.getApplicationContext()
                                .getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                Logger2.info("Utility", "mDeviceId : " + deviceId);
            }
        }
    }

    /**
     * Null until init has run.
     */
    public static String getUuid() {
        return uuid;
    }

}
