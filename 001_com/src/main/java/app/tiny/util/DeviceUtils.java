/*
 * Gathers and caches device and app identifiers in static fields: a hashed device UUID, a
 * per-install UUID kept in app storage, MAC addresses, the telephony device ID, and the channel,
 * supply ID, product, report URL and SDK version. These come from manifest meta-data or from a
 * BuildConfig class read by reflection. init(Context) must run first to fill the product, report
 * URL, debuggable flag, device UUID, MAC address and device ID; until then their getters return
 * defaults or null. The lookup getters compute a value once and keep it, so later changes to the
 * sources are not seen. MAC lookups fall back from sysfs files to WifiManager to NetworkInterface,
 * with 02:00:00:00:00:00 as the "not found" value.
 */
package app.tiny.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.tiny.util.log.Logger;
import app.tiny.util.boot.Bootstrap;
import app.tiny.util.reflect.ReflectUtil;

import com.baidu.common.file.FileUtils;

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

public final class DeviceUtils {
    /**
     * Set by init and used by getMacAddress, and by getPersistentUuid when it is given no context.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Null until init reaches its identifier step; init uses it as its "already ran" marker.
     */
    private static String deviceUuid;
    /**
     * Volatile so the double-checked locking in initDeviceId sees a value written by another
     * thread.
     */
    private static volatile String deviceId;
    private static String macAddress;
    private static String wlanMac;
    private static String ethMac;
    private static String product = "tvsafe";
    /**
     * Default report endpoint, replaced in init when the manifest meta-data ROO_SDK_REPORT_URL is
     * non-empty.
     */
    private static String reportUrl = "aHR0cHM6Ly9vdGEuYmFpZHUuY29tL2FwaS9yZXBvcnQ=";
    private static String appVersionName;
    private static String buildChannel;
    private static String channelName;
    private static String appKey;
    private static String supplyId;
    private static String sdkVersion;
    /**
     * Becomes true once getSupplyId or init sees a non-empty supply ID.
     */
    private static boolean supplyIdSet;
    private static boolean debuggable;
    /**
     * Cached per-install UUID that getPersistentUuid fills once and returns on later calls.
     */
    private static volatile String persistentUuid;

    private DeviceUtils() {
    }

    /**
     * An empty or null version is logged but ignored, so an earlier value is kept and
     * getSdkVersion keeps retrying while it is still null.
     */
    public static void setSdkVersion(String version) {
        Logger.info("Utility", "set sdk version : " + version);
        if (!TextUtils.isEmpty(version)) {
            sdkVersion = version;
        }
    }

    /**
     * Reads ROO_SDK_SUPPLYID and ROO_SDK_VERSION from the app's manifest meta-data the first time
     * it is needed. A failed lookup caches "", so it is not retried. Missing meta-data leaves
     * supplyId null, so the next call reads again.
     */
    public static String getSupplyId(Context context) {
        if (supplyId == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Logger.info("Utility", "applicaionid : " + context.getPackageName());
                if (info.metaData != null) {
                    if (TextUtils.isEmpty(supplyId)) {
                        supplyId = info.metaData.getString("ROO_SDK_SUPPLYID");
                    }
                    // Side effect: also records the SDK version from meta-data when it is
                    // non-empty.
                    setSdkVersion(info.metaData.getString("ROO_SDK_VERSION"));
                }
            } catch (Exception e) {
                supplyId = "";
            }
            if (!TextUtils.isEmpty(supplyId)) {
                supplyIdSet = true;
            }
        }
        return supplyId;
    }

    /**
     * ChannelInfo is asked again on each call while the cached key is null or empty.
     */
    public static String getAppKey(Context context) {
        if (TextUtils.isEmpty(appKey)) {
            appKey = ChannelInfo.getAppKey(context);
        }
        return appKey;
    }

    /**
     * If the package lookup fails, null is returned and the next call tries again.
     */
    public static String getAppVersion(Context context) {
        if (TextUtils.isEmpty(appVersionName)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo appInfo = null;
            try {
                appInfo = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn("Utility", e.toString());
            }
            if (appInfo != null) {
                appVersionName = appInfo.versionName;
            }
        }

        return appVersionName;
    }

    /**
     * Returns one UUID per app install, shared across processes through the file files/tiny/uuid.
     * The method lock orders threads in this process and the file lock orders processes, so two
     * first callers cannot both write a new value. Any failure (no context, mkdirs failing, an I/O
     * error) yields a random UUID that is kept only in memory for this process.
     */
    public static synchronized String getPersistentUuid(Context context) {
        if (!TextUtils.isEmpty(persistentUuid)) {
            return persistentUuid;
        }
        if (context == null && appContext == null) {
            persistentUuid = UUID.randomUUID().toString();
            return persistentUuid;
        }

        Context ctx = context == null ? appContext : context;

        File dir = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + "tiny");
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.warn("Utility", "mkdirs failed!");
            persistentUuid = UUID.randomUUID().toString();
            return persistentUuid;
        }

        FileChannel channel = null;
        FileLock lock = null;
        try {
            // "rws" makes writes reach the storage device synchronously, so the UUID is on disk
            // before the lock is released.
            RandomAccessFile raf = new RandomAccessFile(dir.getAbsolutePath() + File.separator + "uuid", "rws");
            channel = raf.getChannel();
            lock = channel.lock();
            // Only the first line is read; the UUID is written with no line terminator, so
            // readLine returns the whole 36-character string.
            String uuid = raf.readLine();
            // An empty or new file means no UUID is stored yet; the new one is written at offset 0
            // while the lock is still held.
            if (TextUtils.isEmpty(uuid)) {
                persistentUuid = UUID.randomUUID().toString();
                raf.writeBytes(persistentUuid);
            } else {
                persistentUuid = uuid;
            }
        } catch (Exception e) {
            Logger.warn("Utility", e.toString());
            if (TextUtils.isEmpty(persistentUuid)) {
                persistentUuid = UUID.randomUUID().toString();
            }
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    Logger.warn("Utility", e.toString());
                }
            }
            FileUtils.closeQuietly(channel);
        }
        return persistentUuid;
    }

    public static String getWlanMac(Context context) {
        if (wlanMac == null) {
            wlanMac = readWlanMac(context);
        }
        return wlanMac;
    }

    /**
     * Later calls return early because deviceUuid is already set. Order matters: debuggable is set
     * before getChannel runs for the log line, so the debug channel "app_test" can be chosen.
     * getChannel may also fill supplyId through getSupplyId before the supplyIdSet check below.
     */
    @SuppressLint("HardwareIds")
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        if (deviceUuid != null) {
            return;
        }

        getBuildChannel();

        Bootstrap.init(context);

        Logger.info("Utility", "init");
        appContext = context;
        String androidId;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            if (info != null) {
                debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Calling getChannel here fixes channelName for the rest of the process.
            Logger.info("Utility", "supply : " + getChannel(context));
            Logger.info("Utility", "applicaionid : " + context.getPackageName());
            if (info.metaData != null) {
                String reportUrlKey = "ROO_SDK_REPORT_URL";
                String reportUrlValue = info.metaData.getString(reportUrlKey);
                String productKey = "ROO_SDK_PRODUCT";
                String productValue = info.metaData.getString(productKey);

                if (!TextUtils.isEmpty(productValue)) {
                    product = productValue;
                }
                if (!TextUtils.isEmpty(reportUrlValue)) {
                    reportUrl = reportUrlValue;
                }

                // supplyId can only be non-empty here if an earlier getSupplyId call filled it,
                // such as the one getChannel makes when the build channel is empty.
                if (!TextUtils.isEmpty(supplyId)) {
                    supplyIdSet = true;
                    Logger.info("Utility", "supply : " + supplyId);
                }
            }
        } catch (Exception e) {
            Logger.error("Utility", e.toString());
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidIdString;
        // Concatenating with "" turns a null into the string "null", so hashCode below never sees
        // null.
        tmDevice = "" + getImei(context);
        tmSerial = "" + getSimSerial(context);
        try {
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.error("Utility", e.toString());
            androidId = "";
        }
        androidIdString = "" + androidId;
        // The Android ID hash goes into the high 64 bits. The low 64 bits come from the IMEI hash
        // shifted left 32 and ORed with the SIM serial hash. With no IMEI and no SIM, the fixed
        // fallbacks "ddeviceid" and "123456" are hashed, so such devices differ only by Android
        // ID.
        UUID deviceUuid = new UUID(androidIdString.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        DeviceUtils.deviceUuid = deviceUuid.toString();

        // The Ethernet MAC is preferred; the wlan lookup runs only when eth0 gave the default
        // value.
        macAddress = "02:00:00:00:00:00";
        macAddress = getEthMac();
        if ("02:00:00:00:00:00".equals(macAddress)) {
            macAddress = getWlanMac(context);
        }
        if (tm != null) {
            try {
                synchronized (DeviceUtils.class) {
                    // Written under the class lock, the same lock initDeviceId uses.
                    deviceId = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                Logger.warn("Utility", e.toString());
            }
        }
        // Fills deviceId from ANDROID_ID when the telephony ID was null or refused.
        initDeviceId(context);
    }

    @SuppressLint("HardwareIds")
    public static void initDeviceId(Context context){
        if (deviceId == null) {
            synchronized (DeviceUtils.class) {
                if (deviceId == null) {
                    try {
                        deviceId = android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    } catch (Exception e) {
                        Logger.error("Utility", e.toString());
                    }
                    Logger.info("Utility", "mDeviceId : " + deviceId);
                }
            }
        }
    }

    @SuppressLint("HardwareIds")
    private static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = mTelephonyMgr.getDeviceId();
        } catch (Exception e) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "ddeviceid";
        }

        return imei;
    }

    @SuppressLint("HardwareIds")
    private static String getSimSerial(Context context) {
        String simSerial = "";
        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simSerial = mTelephonyMgr.getSimSerialNumber();
        } catch (Exception e) {
            Logger.error("Utility", e.toString());
        }
        if (TextUtils.isEmpty(simSerial)) {
            simSerial = "123456";
        }

        return simSerial;
    }

    /**
     * Called only by readWlanMac below API 23; a null or empty address from WifiInfo becomes the
     * default value.
     */
    private static String getWifiMac(Context context) {
        String mac = "02:00:00:00:00:00";

        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return mac;
            }
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }

        } catch (Exception e) {
            Logger.error("Utility", e.toString());
        }

        if (TextUtils.isEmpty(mac)) {
            mac = "02:00:00:00:00:00";
            return mac;
        }
        return mac;
    }

    /**
     * Scans all interfaces for one named wlan0 (case-insensitive) and formats its hardware address
     * as uppercase hex pairs joined by colons, so six bytes give a 17-character string. A null
     * address stops the scan and keeps the default. An exception leaves an empty array, giving "",
     * which is turned back into the default below.
     */
    private static String getNetworkInterfaceMac() {
        String mac = "02:00:00:00:00:00";
        List<NetworkInterface> interfaces = null;

        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e) {
            Logger.warn("Utility", e.toString());
        }

        if (interfaces != null) {
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] addressBytes = new byte[0];
                    try {
                        addressBytes = networkInterface.getHardwareAddress();
                    } catch (SocketException e) {
                        Logger.warn("Utility", e.toString());
                    }
                    if (addressBytes == null) {
                        break;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addressBytes) {
                        buf.append(String.format("%02X:", b));
                    }
                    // Drops the trailing colon left by the last "%02X:" append.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    mac = buf.toString();
                }
            }
        }

        if (TextUtils.isEmpty(mac)) {
            mac = "02:00:00:00:00:00";
            return mac;
        }
        return mac;
    }

    /**
     * Cached after the first read, so a later change to eth0 is not noticed.
     */
    public static String getEthMac() {
        if (ethMac == null) {
            ethMac = readEthMac();
        }
        return ethMac;
    }

    public static String getProduct() {
        return product;
    }

    /**
     * Falls back to the BuildConfig field when meta-data gave no version; a null result leaves
     * sdkVersion null, so the next call uses reflection again.
     */
    public static String getSdkVersion() {
        if (sdkVersion == null) {
            setSdkVersion(readSdkVersion());
        }
        return sdkVersion;
    }

    public static boolean isSupplyIdSet() {
        return supplyIdSet;
    }

    /**
     * Reads /sys/class/net/eth0/address in chunks of up to 20 chars, dropping carriage returns and
     * trimming. A typical file "aa:bb:cc:dd:ee:ff\n" is 18 chars, so read is 18; the chunk is kept
     * and trimmed to 17 chars. A chunk that fills all 20 chars without a final '\r' is logged and
     * not appended.
     */
    private static String readEthMac() {
        String ethMac = "02:00:00:00:00:00";
        InputStreamReader in = null;
        StringBuilder buf = new StringBuilder();
        try {
            char[] buffer = new char[20]; // 17byte mac address, and a peek
            File file = new File("/sys/class/net/eth0/address");
            if (!file.exists()) {
                return "02:00:00:00:00:00";
            }
            in = new InputStreamReader(new FileInputStream("/sys/class/net/eth0/address"));
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                if (read != buffer.length || buffer[buffer.length - 1] == '\r') {
                    for (int i = 0; i < read; i++) {
                        if (buffer[i] != '\r') {
                            buf.append(buffer[i]);
                        }
                    }
                } else {
                    String err = "eth mac ? " + new String(buffer);
                    Logger.warn("Utility", err);
                }
                // Updated after every chunk, so the last value wins; an exception leaves the last
                // assigned value or the default.
                ethMac = buf.toString().trim();
            }
        } catch (Exception e) {
            Logger.warn("Utility", e.toString());
        } finally {
            FileUtils.closeQuietly(in);
        }
        return ethMac;
    }

    private static String readSdkVersion() {
        String version = null;
        try {
            // Reflection lets the SDK version come from a BuildConfig class when one is present;
            // an exception is logged and yields null.
            Class buildConfigClz = Class.forName("com.baidu.tiny.BuildConfig");
            version = (String) ReflectUtil.getFieldValue(buildConfigClz, null, "SDK_VERSION");
        } catch (Exception e) {
            Logger.warn("Utility", e.toString());
        }

        return version;
    }

    /**
     * Picks the channel once, and the first match wins: build channel, then supply ID, then
     * "app_test" for debuggable apps, then ChannelInfo. For example, an empty SDK_CHANNEL and a
     * meta-data supply ID "x1" give channel "x1". debuggable is only set by init, so calling this
     * before init skips the debug branch.
     */
    public static String getChannel(Context context) {
        if (channelName == null) {
            if (!TextUtils.isEmpty(getBuildChannel())) {
                channelName = getBuildChannel();
            } else if (!TextUtils.isEmpty(getSupplyId(context))) {
                channelName = getSupplyId(context);
            } else if (isDebuggable()) {
                channelName = "app_test";
            } else {
                channelName = ChannelInfo.getChannel(context);
            }
        }
        return channelName;
    }

    public static String getReportUrl() {
        return reportUrl;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Retries the wlan lookup when init left the default and a context was stored. getWlanMac
     * caches its first result, so once one exists the retry returns that cached value.
     */
    public static String getMacAddress() {
        if ("02:00:00:00:00:00".equals(macAddress)) {
            Context context = appContext;
            if (context == null) {
                return macAddress;
            }
            macAddress = getWlanMac(context);
        }
        return macAddress;
    }

    /**
     * Tries the wlan0 sysfs file, then WifiManager below API 23, then the NetworkInterface scan.
     * It stops at the first result that is neither empty nor the default.
     */
    private static String readWlanMac(Context context) {
        String wlanMac = "02:00:00:00:00:00";
        StringBuilder buf = new StringBuilder();
        InputStreamReader in = null;
        try {
            char[] buffer = new char[20]; // 17byte mac address, and a peek
            File file = new File("/sys/class/net/wlan0/address");
            if (file.exists()) {
                in = new InputStreamReader(new FileInputStream("/sys/class/net/wlan0/address"));
                while (true) {
                    int read = in.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    // Same chunk filter as readEthMac: short reads and reads ending in '\r' are
                    // kept.
                    if (read != buffer.length || buffer[buffer.length - 1] == '\r') {
                        for (int i = 0; i < read; i++) {
                            if (buffer[i] != '\r') {
                                buf.append(buffer[i]);
                            }
                        }
                    } else {
                        String err = "eth mac ? " + new String(buffer);
                        Logger.warn("Utility", err);
                    }
                    wlanMac = buf.toString().trim();
                }
            }
        } catch (Exception e) {
            Logger.warn("Utility", e.toString());
        } finally {
            FileUtils.closeQuietly(in);
        }

        if (TextUtils.isEmpty(wlanMac) || "02:00:00:00:00:00".equals(wlanMac)) {
            if (Build.VERSION.SDK_INT < 23) {
                wlanMac = getWifiMac(context);
            }

            if (TextUtils.isEmpty(wlanMac) || "02:00:00:00:00:00".equals(wlanMac)) {
                wlanMac = getNetworkInterfaceMac();
            }
        }

        return wlanMac;
    }


    /**
     * Returns the field with no lookup, so it stays null until getSupplyId sets it.
     */
    public static String getCachedSupplyId() {
        return supplyId;
    }

    /**
     * An exception caches "", so reflection is not retried; a null field value leaves buildChannel
     * null, so the lookup runs again next time.
     */
    public static String getBuildChannel() {
        if (buildChannel == null) {
            try {
                Class buildConfigClz = Class.forName("com.baidu.tiny.BuildConfig");
                buildChannel = (String) ReflectUtil.getFieldValue(buildConfigClz, null, "SDK_CHANNEL");
            } catch (Exception e) {
                Logger.warn("Utility", e.toString());
                buildChannel = "";
            }
        }
        return buildChannel;
    }
}
