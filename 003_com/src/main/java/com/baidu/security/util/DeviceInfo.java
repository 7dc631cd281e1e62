/*
 * Static getters that read device and app facts and return them mostly as strings. The facts cover
 * build properties, phone identifiers via DeviceUtil, display metrics, data-partition size, this
 * package's version, its system-app flag and a hash of its signing certificate. Most methods catch
 * any exception, log it only when SecurityFlags.debug is set, and return a default, usually "".
 * The exceptions are getSignatureMd5, which defaults to null, getVersionCode, which defaults to
 * -1, and getManufacturerOrUnknown, which has no catch. The screen getters share
 * getDisplayMetrics. The signature path chains getPackageInfo, getSignatureHash and toHashId.
 */
package com.baidu.security.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.baidu.security.config.SecurityFlags;

/**
 * 获取设备信息
 */
public class DeviceInfo {
    /**
     * 机型
     */
    public static String getModel() {
        // Starts as "" so a failed read returns an empty string rather than null.
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the hw info.", ex);
            }
        }

        return model;
    }

    /**
     * 版本
     */
    public static String getDisplay() {
        String display = "";

        try {
            display = Build.DISPLAY;
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the hw info.", ex);
            }
        }

        return display;
    }

    /**
     * 安卓版本
     */
    public static String getReleaseVersion() {
        String release = "";
        try {
            release = Build.VERSION.RELEASE;
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the hw info.", ex);
            }
        }
        return release;
    }

    /**
     * 硬件产品
     */
    public static String getHardware() {
        String hardware = "";
        try {
            // String.valueOf turns a null HARDWARE into the text "null", unlike the getters that
            // assign the field directly.
            hardware = String.valueOf(Build.HARDWARE);
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the platform info.", ex);
            }
        }
        return hardware;
    }

    /**
     * 制造厂商
     */
    public static String getManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the MANUFACTURER info.", ex);
            }
        }
        return manufacturer;
    }

    /**
     * 品牌
     */
    public static String getBrand() {
        String brand = "";
        try {
            brand = Build.BRAND;
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the BRAND info.", ex);
            }
        }
        return brand;
    }

    /**
     * 获取制造厂商
     */
    public static String getManufacturerName(Context context) {
        // The context argument is not read, so the result equals getManufacturer().
        String name = "";
        try {
            name = Build.MANUFACTURER;
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the hw info.", ex);
            }
        }
        return name;
    }

    /**
     * 获取机型，去掉空格
     * @return 机型
     */
    public static String getModelNoSpaces(Context context) {
        String value = "";
        try {
            // Only ASCII spaces are removed: "Pixel 7 Pro" becomes "Pixel7Pro". A null MODEL
            // throws here and is caught, giving "".
            value = Build.MODEL.replace(" ", "");
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "failed to get the model info.", ex);
            }
        }
        return value;

    }

    /**
     * 获取设备码
     */
    public static String getDeviceId(Context context) {
        String did = "";

        try {
            // Whatever DeviceUtil.getImei throws is swallowed, and "" is returned.
            did = DeviceUtil.getImei(context);
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the hw info.", ex);
            }
        }

        return did;
    }

    /**
     * 获取 imsi
     */
    public static String getImsi(Context context) {
        String imsi = "";
        try {
            // Same pattern as getDeviceId: a failure inside DeviceUtil.getImsi yields "".
            imsi = DeviceUtil.getImsi(context);
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the IMSI info!", ex);
            }
        }
        return imsi;
    }

    /**
     * 获取屏幕密度
     *
     * @return 屏幕密度
     */
    public static String getDpi(Context context) {
        String densityDpi = "";

        try {
            DisplayMetrics metrics = getDisplayMetrics(context);
            // getDisplayMetrics returns null instead of throwing, so this check is what keeps ""
            // on failure.
            if (metrics != null) {
                densityDpi = Integer.toString(metrics.densityDpi);
            }
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the dpi info.", ex);
            }
        }
        return densityDpi;
    }

    /**
     * 获取签名
     */
    public static String getSignatureMd5(Context context) {
        // The result is not MD5 hex but the decimal string from toHashId. It is "-1" when no hash
        // was made, and null when the lookup itself throws.
        String signMd5 = null;
        try {
            String packageName = context.getApplicationInfo().packageName;

            PackageManager pm = context.getPackageManager();

            // GET_SIGNATURES is required for packageInfo.signatures to be filled, and
            // getSignatureHash reads that array.
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            String md5 = getSignatureHash(packageInfo);

            signMd5 = toHashId(md5);

        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get signature!" + ex.getMessage());
            }
        }
        return signMd5;
    }

    /**
     * Returns null on any failure, so the three callers test for null rather than catching.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = null;
        try {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            metrics = new DisplayMetrics();
            display.getMetrics(metrics);
        } catch (Exception ex) {
            metrics = null;
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to getMetrics!", ex);
            }
        }

        return metrics;
    }

    /**
     * 制造厂商
     */
    public static String getManufacturerOrUnknown(Context context) {
        // Unlike its siblings this has no try/catch. A null or empty MANUFACTURER becomes
        // "unknown".
        String value = Build.MANUFACTURER;
        if (TextUtils.isEmpty(value)) {
            value = "unknown";
        }
        return value;
    }

    /**
     * 存储大小
     */
    public static String getTotalStorage(Context context) {
        String totalStorage = "";
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Total bytes of the data partition is block size times block count; for example, 4096
            // × 1,000,000 gives 4,096,000,000. Long arithmetic keeps such products from
            // overflowing int.
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalStorage = Long.toString(blockSize * totalBlocks);
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the hw info.", ex);
            }
        }
        return totalStorage;
    }

    /**
     * 屏幕高度
     */
    public static String getScreenHeight(Context context) {
        String height = "";
        try {
            DisplayMetrics metrics = getDisplayMetrics(context);
            if (metrics != null) {
                height = String.valueOf(metrics.heightPixels);
            }
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get height info!", ex);
            }
        }
        return height;
    }

    /**
     * 屏幕宽度
     */
    public static String getScreenWidth(Context context) {
        String width = "";
        try {
            DisplayMetrics metrics = getDisplayMetrics(context);
            if (metrics != null) {
                width = String.valueOf(metrics.widthPixels);
            }
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get width info!", ex);
            }
        }
        return width;
    }

    /**
     * 获取客户端版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            String packageName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            if (null != pi) {
                versionName = pi.versionName;
            }
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get PkgVersionName!", ex);
            }
        }
        return versionName;
    }

    /**
     * 获取客户端版本号
     */
    public static int getVersionCode(Context context) {
        // -1 marks failure here, while NetworkUtil.getAppVersionCode uses 0 for the same case.
        int versionCode = -1;
        try {
            String packageName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            if (null != pi) {
                versionCode = pi.versionCode;
            }
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get PkgVersionCode!", ex);
            }
        }
        return versionCode;

    }

    /**
     * android 系统sdk Version
     */
    public static String getSdkVersion() {
        String androidSdkVersion = "";
        try {
            // SDK_INT is an int, so the result is its decimal text, such as "30".
            androidSdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the androidVersion info.", ex);
            }
        }
        return androidSdkVersion;
    }

    /**
     * 获取Build.VERSION.INCREMENTAL
     */
    public static String getBuildIncremental() {
        String androidBuildInc = "";
        try {
            // As with HARDWARE, a null field becomes the text "null".
            androidBuildInc = String.valueOf(Build.VERSION.INCREMENTAL);
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the buildinc info.", ex);
            }
        }
        return androidBuildInc;
    }

    /**
     * 获取 os.version
     */
    public static String getOsVersion() {
        String osVersion = "";
        try {
            // System.getProperty returns null when the property is absent, so this method can
            // return null instead of "".
            osVersion = System.getProperty("os.version");
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the buildno info.", ex);
            }
        }
        return osVersion;
    }

    /**
     * How this app is installed: "1" when it is a system (preinstalled) app, "0" when the user
     * installed it, "" when it cannot be told.
     */
    public static String getInstallInfo(Context context) {
        String installInfo = "";
        try {
            int flags = context.getApplicationInfo().flags;
            // "1" when the FLAG_SYSTEM bit is set in the app's flags, otherwise "0"; "" only if
            // reading the flags throws.
            installInfo = (flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0 ? "1" : "0";
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the install info.", ex);
            }
        }
        return installInfo;
    }

    /**
     * 硬件平台
     */
    public static String getHardwarePlatform() {
        String platformType = "";

        try {
            // Reads the same field as getHardware and gives the same result.
            platformType = String.valueOf(Build.HARDWARE);
        } catch (Exception ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to get the platform info.", ex);
            }
        }
        return platformType;
    }

    /**
     * Builds a 32-character lowercase hex MD5 of the first signature's character form. Only
     * NoSuchAlgorithmException is caught here; other throws, such as an empty signatures array,
     * reach getSignatureMd5's catch.
     */
    private static String getSignatureHash(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return null;
        }

        try {
            final MessageDigest msgDig = MessageDigest.getInstance("MD5");
            msgDig.update(packageInfo.signatures[0].toCharsString().getBytes());
            byte[] bytes = msgDig.digest();

            char digitChars[] = new char[]{ '0', '1', '2', '3', '4', '5', '6',
                    '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

            StringBuilder sb = new StringBuilder(bytes.length * 2);

            for (int i = 0; i < bytes.length; ++i) {
                // Each byte is written high nibble first: 0xA7 gives 'a' then '7'. The mask before
                // >>> 4 stops a negative byte from sign-extending into a wrong index.
                sb.append(digitChars[(bytes[i] & 0xf0) >>> 4]);
                sb.append(digitChars[bytes[i] & 0x0f]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            if (SecurityFlags.debug) {
                Log.e("BaseInfoHelper", "Failed to getMD5!", ex);
            }
        }
        return null;
    }

    /**
     * Takes hex characters 8 to 23 and parses them as two 8-digit halves, each an unsigned 32-bit
     * value, then returns their sum in decimal. For id "0000000100000002", high is 1 and low is 2,
     * giving "3". Each half is at most 0xFFFFFFFF, so the sum fits in a long. Null input or input
     * shorter than 32 characters gives "-1".
     */
    private static String toHashId(final String md5) {
        if (md5 != null && md5.length() >= 32) {
            String id = md5.substring(8, 24);
            long hashHigh = 0L;
            for (int i = 0; i < 8 && i < id.length(); ++i) {
                hashHigh = Integer.parseInt(id.substring(i, i + 1), 16)
                        + hashHigh * 16;
            }
            long hashLow = 0L;
            for (int i = 8; i < id.length(); ++i) {
                hashLow = Integer.parseInt(id.substring(i, i + 1), 16) + hashLow
                        * 16;
            }
            return String.valueOf((hashHigh + hashLow) & 0xFFFFFFFFFFFFFFFFL);
        }
        return "-1";
    }

}
