/*
 * Gathers device, build and channel identity values for the rest of the library and caches each in
 * a static field after its first successful lookup. init must run once with a Context before the
 * values it fills are read: it records the application Context, the debuggable flag, product and
 * report URL from manifest metadata, a derived cuid, a MAC id and a device id. Later getters fall
 * back to that stored Context or recompute lazily. MAC lookups share one placeholder string for
 * "nothing found" so callers can test for it.
 */
package com.baidu.common;

import android.annotation.SuppressLint;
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

import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;
import com.baidu.common.process.ProcessUtil;
import com.baidu.common.reflect.Refleter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class Utility {

    private static final String TAG_LOG = "Utility";
    public static final String DEFAULT_PRODUCT = "tvsafe";
    public static final String DEFAULT_REPORT_URL = "aHR0cHM6Ly9vdGEuYmFpZHUuY29tL2FwaS9yZXBvcnQ=";
    /**
     * Placeholder returned by every MAC reader in place of null or empty, and compared against to
     * decide whether to try the next source.
     */
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    public static int getSoftId() {
        return 170;
    }
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static boolean sdk;
    private static boolean debug;

    /**
     * Non-null only once init has got past its Context check, so init uses it as its run-once
     * marker.
     */
    private static String cuid;
    private static volatile String deviceId;
    private static String sdkVersionName;
    private static String macId;

    /**
     * Defaults that init replaces with non-empty manifest metadata values.
     */
    private static String product = DEFAULT_PRODUCT;
    private static String reportUrl = DEFAULT_REPORT_URL;
    private static String wlanMac;
    private static String ethMac;

    private static String sdkSupplyId;
    private static String tinySupply;
    private static volatile String uuid;
    private static String supply;
    private static String secondarySupplyId;
    private static String tvVersion;
    private static String systemVersion;
    private static String model;

    private Utility() {

    }

    /**
     * Source priority is the reflected channel field, then the manifest supply id, then "app_test"
     * for debuggable builds, then ChannelUtil. The first non-null result is cached; a null from
     * ChannelUtil leaves the cache empty, so the next call tries again.
     */
    public static String autoGetSupply(final Context context) {
        if (supply == null) {
            if (!TextUtils.isEmpty(getTinySupply())) {
                supply = getTinySupply();

            } else if (!TextUtils.isEmpty(getSdkSupplyId(context))) {
                supply = getSdkSupplyId(context);

            } else if (isDebug()) {
                supply = "app_test";
            } else {
                supply = ChannelUtil.getChannel(context);
            }
        }
        return supply;
    }

    @SuppressLint("HardwareIds")
    private static String getDeviceIdOrAndroidId(final Context context) {
        String id = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = "ddeviceid";
        }
        return id;
    }

    @SuppressLint("HardwareIds")
    private static String getSimSerial(final Context context) {
        String id = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getSimSerialNumber();
        } catch (Exception e) {
            BDLog.e(TAG_LOG, e.toString());
        }
        if (TextUtils.isEmpty(id)) {
            id = "123456";
        }
        return id;
    }

    /**
     * Asks WifiManager for the connected interface's MAC; used only below API 23 by
     * readWlanMacFile.
     */
    private static String getWifiMac(final Context context) {
        String macSerial = DEFAULT_MAC_ADDRESS;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    macSerial = info.getMacAddress();
                }
            }
        } catch (Exception e) {
            BDLog.e(TAG_LOG, e.toString());
        }
        if (TextUtils.isEmpty(macSerial)) {
            macSerial = DEFAULT_MAC_ADDRESS;
        }

        return macSerial;
    }

    /**
     * Reads the sysfs address file into a 20-char buffer. A normal line such as
     * "aa:bb:cc:dd:ee:ff\n" is 18 chars, so it lands in the append branch with '\r' dropped, and
     * trim removes the newline. A read that fills all 20 chars with no trailing '\r' is only
     * logged.
     */
    private static String readWlanMacFile(final Context ctx) {
        InputStreamReader fstream = null;
        int chlength = 0;
        StringBuilder internalStringBuilder = new StringBuilder();
        char[] ch = new char[20];
        String ret = DEFAULT_MAC_ADDRESS;
        try {
            if (new File("/sys/class/net/wlan0/address").exists()) {
                fstream = new InputStreamReader(new FileInputStream("/sys/class/net/wlan0/address"));
                while ((chlength = fstream.read(ch)) != -1) {
                    if (chlength == ch.length && ch[ch.length - 1] != '\r') {
                        BDLog.w(TAG_LOG, "eth mac ? " + new String(ch));
                    } else {
                        for (int i = 0; i < chlength; i++) {
                            if (ch[i] != '\r') {
                                internalStringBuilder.append(ch[i]);
                            }
                        }
                    }

                    ret = internalStringBuilder.toString().trim();
                }
            }
        } catch (Exception e) {
            BDLog.w(TAG_LOG, e.toString());
        } finally {
            QuietlyClose.close(fstream);
        }

        // When the file gives nothing, API levels below 23 try WifiManager first; if that also
        // yields nothing, network interfaces are enumerated.
        if (TextUtils.isEmpty(ret) || DEFAULT_MAC_ADDRESS.equals(ret)) {
            if (Build.VERSION.SDK_INT < /* Build.VERSION_CODES.Android M */ 23) {
                ret = getWifiMac(ctx);
            }

            if (TextUtils.isEmpty(ret) || DEFAULT_MAC_ADDRESS.equals(ret)) {
                ret = getInterfaceMac();
            }
        }
        return ret;
    }

    public static String getCuid() {
        return cuid;
    }

    public static String getDeviceId() {
        // Locks on the class like init and setDeviceId, so a reader sees the value those writers
        // stored.
        synchronized (Utility.class) {
            return deviceId;
        }
    }

    public static String getEthMac() {
        if (ethMac == null) {
            ethMac = readEthMac();
        }
        return ethMac;
    }

    /**
     * Re-resolves only while the cached id is still the placeholder and init has stored a Context;
     * otherwise returns what it has.
     */
    public static String getMacId() {
        if (DEFAULT_MAC_ADDRESS.equals(macId)) {
            if (appContext == null) {
                return macId;
            }
            macId = getWlanMac(appContext);
        }
        return macId;
    }

    /**
     * BRAND and MODEL are joined with no separator; MANUFACTURER stands in when BRAND is empty.
     */
    public static String getModel() {
        if (TextUtils.isEmpty(model)) {
            if (TextUtils.isEmpty(Build.BRAND)) {
                model = Build.MANUFACTURER + Build.MODEL;
            } else {
                model = Build.BRAND + Build.MODEL;
            }
        }
        return model;
    }

    public static String getProduct() {
        return product;
    }

    public static String getReportUrl() {
        return reportUrl;
    }

    public static String getSdkSupplyId() {
        return sdkSupplyId;
    }

    public static String getSdkVersionName() {
        // If the reflected field is missing, setSdkVersion ignores the null and the lookup repeats
        // on the next call.
        if (sdkVersionName == null) {
            setSdkVersion(readSdkVersion());
        }
        return sdkVersionName;
    }

    public static String getSecondarySupplyId(final Context context) {
        if (TextUtils.isEmpty(secondarySupplyId)) {
            secondarySupplyId = ChannelUtil.getSecondaryChannel(context);
        }
        return secondarySupplyId;
    }

    public static String getSystemVersion() {
        if (TextUtils.isEmpty(systemVersion)) {
            systemVersion = Build.VERSION.RELEASE;
        }
        return systemVersion;
    }

    /**
     * Not cached: every call reflects the FLAVOR field, and any failure, such as the class being
     * absent, gives "".
     */
    public static String getTinyFlavor() {
        String flavor;
        try {
            Class cls = Class.forName("com.baidu.tiny.BuildConfig");
            flavor = (String) Refleter.readField(cls, null, "FLAVOR");
        } catch (Exception e) {
            flavor = "";
        }
        return flavor;
    }

    public static String getTinySupply() {
        // Caches "" on failure, so the reflective lookup runs at most once whether or not it
        // succeeds.
        if (tinySupply == null) {
            try {
                Class cls = Class.forName("com.baidu.tiny.BuildConfig");
                tinySupply = (String) Refleter.readField(cls, null, "SDK_CHANNEL");
            } catch (Exception e) {
                BDLog.w(TAG_LOG, e.toString());
                tinySupply = "";
            }
        }
        return tinySupply;
    }

    /**
     * Stays null when the package lookup fails, so a later call retries.
     */
    public static String getTvVersion(final Context context) {
        if (TextUtils.isEmpty(tvVersion)) {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                BDLog.w(TAG_LOG, e.toString());
            }
            if (info != null) {
                tvVersion = info.versionName;
            }
        }
        return tvVersion;
    }

    @SuppressWarnings("DanglingJavadoc")
    public static synchronized String getUuid(final Context context) {
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        Context ctx = context;
        if (context == null) {
            if (appContext == null) {
                uuid = UUID.randomUUID().toString();
                return uuid;
            }
            ctx = appContext;
        }
        /**
         * use files/tiny/uuid
         */
        File dir = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "tiny");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                BDLog.w(TAG_LOG, "mkdirs failed!");
                uuid = UUID.randomUUID().toString();
                return uuid;
            }
        }
        RandomAccessFile raf = null;
        FileChannel fc = null;
        FileLock lock = null;
        try {
            // "rws" mode writes content and metadata synchronously, so a second process taking the
            // lock next reads the id just written.
            raf = new RandomAccessFile(dir.getAbsolutePath() + File.separator + "uuid", "rws");
            fc = raf.getChannel();
            lock = fc.lock();
            String str = raf.readLine();
            // Only the first line is read; an empty or missing one means no id was stored, so a
            // fresh one is generated and written.
            if (TextUtils.isEmpty(str)) {
                uuid = UUID.randomUUID().toString();
                raf.writeBytes(uuid);
            } else {
                uuid = str;
            }
        } catch (Exception e) {
            // On failure uuid keeps its earlier value, which may still be null or empty.
            BDLog.w(TAG_LOG, e.toString());
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    BDLog.w(TAG_LOG, e.toString());
                }
            }
            QuietlyClose.close(fc);
        }
        return uuid;
    }

    public static String getWlanMac(final Context context) {
        if (wlanMac == null) {
            wlanMac = readWlanMacFile(context);
        }
        return wlanMac;
    }

    @SuppressLint("HardwareIds")
    public static void init(final Context context) {
        // Returns early on a null Context or when cuid is already set, so only the first
        // successful call does the work.
        if (context == null || cuid != null) {
            return;
        }
        // Caches the reflected channel before autoGetSupply, which checks it first.
        getTinySupply();
        ProcessUtil.init(context);
        BDLog.i(TAG_LOG, "init");
        appContext = context;

        try {
            ApplicationInfo ai = context.getApplicationInfo();
            if (ai != null) {
                // Must be set before autoGetSupply runs below, since that method's debug branch
                // reads this flag.
                debug = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
            ApplicationInfo ret = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            BDLog.i(TAG_LOG, "supply : " + autoGetSupply(context));
            BDLog.i(TAG_LOG, "applicaionid : " + context.getPackageName());
            if (ret.metaData != null) {
                String urlBase64 = ret.metaData.getString("ROO_SDK_REPORT_URL");
                String productTmp = ret.metaData.getString("ROO_SDK_PRODUCT");
                if (!TextUtils.isEmpty(productTmp)) {
                    product = productTmp;
                }
                if (!TextUtils.isEmpty(urlBase64)) {
                    reportUrl = urlBase64;
                }
                // sdkSupplyId is filled here only if autoGetSupply reached getSdkSupplyId, which
                // happens when the reflected channel is empty.
                if (!TextUtils.isEmpty(sdkSupplyId)) {
                    // 适配sdk
                    sdk = true;
                    BDLog.i(TAG_LOG, "supply : " + sdkSupplyId);
                }
            }
        } catch (Exception e) {
            BDLog.e(TAG_LOG, e.toString());
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice, tmSerial, androidId;
        // String concatenation turns a null into "null", so the hashCode calls below never see
        // null.
        tmDevice = "" + getDeviceIdOrAndroidId(context);
        tmSerial = "" + getSimSerial(context);

        try {
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            BDLog.e(TAG_LOG, e.toString());
            androidId = "";
        }

        // Most significant half is the ANDROID_ID hash sign-extended to long. Least significant
        // half puts the device-id hash in the top 32 bits and the serial hash in the bottom 32.
        // The mask stops a negative serial hash from sign-extending over the top half: hashes 1
        // and -1 give 0x00000001FFFFFFFF.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        cuid = deviceUuid.toString();

        // Ethernet MAC is preferred; the wireless readers are tried only when eth0 gives the
        // placeholder.
        macId = DEFAULT_MAC_ADDRESS;
        macId = getEthMac();
        if (DEFAULT_MAC_ADDRESS.equals(macId)) {
            macId = getWlanMac(context);
        }
        // Only SecurityException is caught here; setDeviceId then substitutes ANDROID_ID if no id
        // was obtained.
        if (tm != null) {
            try {
                synchronized (Utility.class) {
                    deviceId = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                BDLog.w(TAG_LOG, e.toString());
            }
        }
        setDeviceId(context);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isSdk() {
        return sdk;
    }

    public static boolean isTestChannel(final Context context) {
        // Substring match, so a debuggable build with no other channel ("app_test") counts as a
        // test channel.
        return autoGetSupply(context).contains("test");
    }

    /**
     * android_id
     */
    @SuppressLint("HardwareIds")
    public static void setDeviceId(final Context context) {
        // The null check runs under the class lock, so concurrent callers query ANDROID_ID only
        // until one of them stores a value.
        synchronized (Utility.class) {
            if (deviceId == null) {
                synchronized (Utility.class) {
                    try {
                        deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    } catch (Exception e) {
                        BDLog.e(TAG_LOG, e.toString());
                    }
                    BDLog.i(TAG_LOG, "mDeviceId : " + deviceId);
                }
            }
        }
    }

    /**
     * Null or empty input is logged but ignored, so a known version is never cleared.
     */
    public static void setSdkVersion(final String sdkVersion) {
        BDLog.i(TAG_LOG, "set sdk version : " + sdkVersion);
        if (!TextUtils.isEmpty(sdkVersion)) {
            sdkVersionName = sdkVersion;
        }
    }

    @SuppressLint("WakelockTimeout")
    public static void wakeup() {
        try {
            // disable the keyguard
            KeyguardManager keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("unlock");
            lock.disableKeyguard();
            // wake the screen
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wl.acquire();
            wl.release();
        } catch (Exception e) {
            BDLog.e(TAG_LOG, e.toString());
        }
    }

    /**
     * Reads the supply id and SDK version from manifest metadata, setting the sdk flag when an id
     * is found. A failed lookup caches "" so it is not repeated; metadata without the key leaves
     * null, and the lookup runs again next time.
     */
    public static String getSdkSupplyId(final Context context) {
        if (sdkSupplyId == null) {
            try {
                ApplicationInfo ret = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                BDLog.i(TAG_LOG, "applicaionid : " + context.getPackageName());
                if (ret.metaData != null) {
                    if (TextUtils.isEmpty(sdkSupplyId)) {
                        sdkSupplyId = ret.metaData.getString("ROO_SDK_SUPPLYID");
                    }
                    String sdkVersion = ret.metaData.getString("ROO_SDK_VERSION");
                    setSdkVersion(sdkVersion);
                }
            } catch (Exception e) {
                sdkSupplyId = "";
            }
            if (!TextUtils.isEmpty(sdkSupplyId)) {
                sdk = true;
            }
        }
        return sdkSupplyId;
    }

    /**
     * Only the interface named wlan0 is formatted; other interfaces are skipped. Each byte prints
     * as two upper-case hex digits plus ':', and the last colon is dropped, so bytes {0x0A, 0xFF}
     * give "0A:FF".
     */
    private static String getInterfaceMac() {
        List<NetworkInterface> interfaces = null;
        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e) {
            BDLog.w(TAG_LOG, e.toString());
        }
        String ethMacTemp = DEFAULT_MAC_ADDRESS;
        if (interfaces != null) {
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] mac = new byte[0];
                try {
                    mac = intf.getHardwareAddress();
                } catch (SocketException e) {
                    BDLog.w(TAG_LOG, e.toString());
                }
                if (mac == null) {
                    break;
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                ethMacTemp = buf.toString();
            }
        }
        if (!TextUtils.isEmpty(ethMacTemp)) {
            return ethMacTemp;
        } else {
            return DEFAULT_MAC_ADDRESS;
        }
    }

    /**
     * Uses the same buffer parsing as readWlanMacFile, but has no fallbacks: a missing eth0 file
     * or a read error returns the placeholder.
     */
    private static String readEthMac() {
        String ethMac = DEFAULT_MAC_ADDRESS;
        InputStreamReader fstream = null;
        try {
            StringBuilder internalStringBuilder2 = new StringBuilder();
            char[] ch2 = new char[20];
            int chlength = 0;
            if (new File("/sys/class/net/eth0/address").exists()) { // 正常情况下(有eth0时)为aa:bb:cc:dd:ff:ee
                fstream = new InputStreamReader(new FileInputStream("/sys/class/net/eth0/address"));
                while ((chlength = fstream.read(ch2)) != -1) {
                    if (chlength == ch2.length && ch2[ch2.length - 1] != '\r') {
                        BDLog.w(TAG_LOG, "eth mac ? " + new String(ch2));
                    } else {
                        for (int i = 0; i < chlength; i++) {
                            if (ch2[i] != '\r') {
                                internalStringBuilder2.append(ch2[i]);
                            }
                        }
                    }
                    ethMac = internalStringBuilder2.toString().trim();
                }
            }
        } catch (Exception e) {
            BDLog.w(TAG_LOG, e.toString());
        } finally {
            QuietlyClose.close(fstream);
        }
        return ethMac;
    }

    /**
     * Returns null when the BuildConfig class or its SDK_VERSION field cannot be read.
     */
    private static String readSdkVersion() {
        String ver;
        try {
            Class cls = Class.forName("com.baidu.tiny.BuildConfig");
            ver = (String) Refleter.readField(cls, null, "SDK_VERSION");
        } catch (Exception e) {
            BDLog.w(TAG_LOG, e.toString());
            ver = null;
        }
        return ver;
    }
}
