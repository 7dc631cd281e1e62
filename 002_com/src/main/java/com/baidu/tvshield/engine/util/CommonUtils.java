/*
 * Collects helpers used across the engine module. They cover reflective lookups of engine and
 * report classes, JSON conversion of scan results and app details, network, version and path
 * queries, random strings, config decryption and request signatures. Most methods catch Throwable,
 * pass it to logError and return a neutral value such as an empty string, an empty JSONObject,
 * false or null, so failures show up only as those defaults. getAppKey, getSecKey and
 * reportAliveLog read static fields of EngineImpl and give empty or no results until those fields
 * are set.
 */
package com.baidu.tvshield.engine.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.tvshield.ac.FI;
import com.baidu.tvshield.x49.EngineImpl;
import com.lorlebex.sdk.model.AppDetailInfo;
import com.lorlebex.sdk.model.AppScanResult;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * 反射获取引擎实例对象
     * @return
     */
    public static FI getEngine() {
        // Loads class F by name and invokes its static no-arg getInstance; the Class passed as the
        // invoke target is ignored for a static method. Returns null if the class or method is
        // absent or the result is not an FI.
        try {
            Class<?> F = Class.forName("com.baidu.tvshield.ac.F");
            Method getInstance = F.getDeclaredMethod("getInstance");
            FI engineInterface = (FI) getInstance.invoke(F);
            return engineInterface;
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return null;
    }

    public static JSONObject scanResultToJson(AppScanResult result) {
        // A null result, or any failure while building, yields an empty JSONObject rather than
        // null.
        if (null == result) {
            return new JSONObject();
        }
        int i;
        try {
            JSONObject js = new JSONObject();
            JSONArray summarys, categarys;

            js.put("apkpath", result.getApkPath());
            js.put("appname", result.getAppName());
            // Array fields become JSONArrays in index order. A null or empty array is stored with
            // put(name, null), which in org.json removes the key, so category or summary is absent
            // rather than null.
            if (result.getCategories() != null && result.getCategories().length > 0) {
                categarys = new JSONArray();
                for (i = 0; i < result.getCategories().length; i++) {
                    categarys.put(i, result.getCategories()[i]);
                }
                js.put("category", categarys);
            } else {
                js.put("category", null);
            }
            if (result.getDescriptions() != null && result.getDescriptions().length > 0) {
                summarys = new JSONArray();
                for (i = 0; i < result.getDescriptions().length; i++) {
                    summarys.put(i, result.getDescriptions()[i]);
                }
                js.put("summary", summarys);
            } else {
                js.put("summary", null);
            }
            js.put("certsha1", result.getCertSha1());
            js.put("deepscan", result.getDpFlag());
            js.put("deepscanfinished", result.getDeepScanFinished());
            js.put("md5", result.getMd5());
            js.put("packagename", result.getPackageName());
            js.put("source", result.getSource());
            js.put("sizeinbytes", result.getSizeInBytes());
            js.put("score", result.getScore());
            js.put("upload", result.getUpFlag());
            js.put("versionCode", result.getVersionCode());
            js.put("versionname", result.getVersionName());
            js.put("virusname", result.getVirusName());
            js.put("fromstatic", result.isFromStatic());
            js.put("systemapp", result.isSystemApp());
            return js;
        } catch (Throwable e1) {
            CommonUtils.logError(e1);
        }
        return new JSONObject();
    }

    public static JSONObject appDetailToJson(AppDetailInfo info) {
        if (null == info) {
            return new JSONObject();
        }
        try {
            // Keys written here are the ones appDetailFromJson reads back (pkgname, pkgpath,
            // pkgsize, pkgsource and so on), so renaming a key needs the same change in both
            // methods.
            JSONObject js = new JSONObject();
            js.put("appname", info.getAppName());
            js.put("apppermissions", info.getPermissions());
            js.put("certsha1", info.getCertSha1());
            js.put("deepscan", info.getDeepScan());
            js.put("deepscanfinished", info.getDeepScanFinished());
            js.put("features", info.getFeatures());
            js.put("hmc", info.getHmc());
            js.put("intents", info.getIntents());
            js.put("md5", info.getMd5());
            js.put("networks", info.getNetworks());
            js.put("pkgname", info.getPackageName());
            js.put("pkgpath", info.getApkPath());
            js.put("pkgsize", info.getSizeInBytes());
            js.put("pkgsource", info.getSource());
            js.put("providers", info.getProviders());
            js.put("vect", info.getVect());
            js.put("versioncode", info.getVersionCode());
            js.put("versionname", info.getVersionName());
            js.put("cache", info.isCache());
            js.put("systemapp", info.isSystemApp());
            return js;
        } catch (Throwable t1) {
            CommonUtils.logError(t1);
        }
        return new JSONObject();
    }

    public static AppDetailInfo appDetailFromJson(JSONObject json) {
        // A null json gives an AppDetailInfo with an empty package name rather than null.
        if (null == json) {
            return new AppDetailInfo("");
        }
        try {
            // The opt getters turn missing keys into defaults: an empty string for strings, 0 for
            // ints and longs, false for booleans.
            AppDetailInfo info = new AppDetailInfo(json.optString("pkgname", ""));
            info.setAppName(json.optString("appname"));
            info.setPermissions(json.optString("apppermissions"));
            info.setCertSha1(json.optString("certsha1"));
            info.setDeepScan(json.optInt("deepscan"));
            info.setDeepScanFinished(json.optInt("deepscanfinished"));
            info.setFeatures(json.optString("features"));
            info.setHmc(json.optString("hmc"));
            info.setIntents(json.optString("intents"));
            info.setMd5(json.optString("md5"));
            info.setNetworks(json.optString("networks"));
            info.setNetworks(json.optString("networks"));
            info.setApkPath(json.optString("pkgpath"));
            info.setSizeInBytes(json.optLong("pkgsize"));
            info.setSource(json.optString("pkgsource"));
            info.setProviders(json.optString("providers"));
            info.setVect(json.optString("vect"));
            info.setVersionCode(json.optInt("versioncode"));
            info.setVersionName(json.optString("versionname"));
            info.setCache(json.optBoolean("cache"));
            info.setSystemApp(json.optBoolean("systemapp"));
            return info;
        } catch (Throwable t1) {
            CommonUtils.logError(t1);
        }
        return new AppDetailInfo("");
    }

    public static String errorCodeMessage(int statusCode) {
        try {
            String CODE_MESSAGE = "";
            // Codes 1 to 9 get a labelled message; any other code, for example 12, yields only
            // "Error 12".
            if (statusCode == 1) {
                CODE_MESSAGE = "Error " + statusCode + ": HOST_NOT_DEFINED";
            } else if (statusCode == 2) {
                CODE_MESSAGE = "Error  " + statusCode + ": INVALID_INPUT, no samples to scan";
            } else if (statusCode == 3) {
                CODE_MESSAGE = "Error " + statusCode + ": SERVER_NOT_AVAILABLE, please check the key in AndroidManifest.xml";
            } else if (statusCode == 4) {
                CODE_MESSAGE = "Error " + statusCode + ": JSON_EXCEPTION";
            } else if (statusCode == 5) {
                CODE_MESSAGE = "Error " + statusCode + ": IO_EXCEPTION";
            } else if (statusCode == 6) {
                CODE_MESSAGE = "Error " + statusCode + ": NO_NETWORK";
            } else if (statusCode == 7) {
                CODE_MESSAGE = "Error " + statusCode + ": SOCKET_TIMEOUT_EXCEPTION";
            } else if (statusCode == 8) {
                CODE_MESSAGE = "Error " + statusCode + ": INVALID_KEY, please check the key in AndroidManifest.xml";
            } else if (statusCode == 9) {
                CODE_MESSAGE = "Error " + statusCode + ": UNSTABLE_NETWORT";
            } else {
                CODE_MESSAGE = "Error " + statusCode;
            }
            return CODE_MESSAGE;
        } catch (Throwable t1) {
            CommonUtils.logError(t1);
        }
        return "";
    }

    /**
     * 上报存活日志
     * @param context
     */
    public static void reportAliveLog(Context context) {
        try {
            // Finds Report by name and calls its static getInstance(Context). If that returns an
            // instance, it calls the five-string method i with the module tag, EngineImpl.pkgName,
            // EngineImpl.sLoadVersion and two fixed ids. A missing class only reaches logError, so
            // the report is best-effort.
            Class<?> rpCls = Class.forName("com.baidu.tvshield.rp.Report");
            Method getInstance = rpCls.getDeclaredMethod("getInstance", Context.class);
            Object instance = getInstance.invoke(rpCls, context);
            AppLogger.log("sendAliveLog");
            if (null != instance) {
                Method i = rpCls.getDeclaredMethod("i", String.class, String.class, String.class, String.class, String.class);
                i.invoke(instance, "x49",
                        EngineImpl.pkgName, EngineImpl.sLoadVersion, "1085003", "1085002");
            }
        } catch (Throwable t1) {
            CommonUtils.logError(t1);
        }
    }

    /**
     * 获取ak
     * @param context
     * @return
     */
    public static String getAppKey(Context context) {
        // Returns the static EngineImpl.appkey, or an empty string while it is unset; context is
        // not used.
        try {
            if (null != EngineImpl.appkey) {
                return EngineImpl.appkey;
            }
        } catch (Throwable e1) {
            CommonUtils.logError(e1);
        }
        return "";
    }

    /**
     * 获取sk
     * @param context
     * @return
     */
    public static String getSecKey(Context context) {
        // Same pattern as getAppKey, reading EngineImpl.secKey.
        try {
            if (null != EngineImpl.secKey) {
                return EngineImpl.secKey;
            }
        } catch (Throwable e1) {
            CommonUtils.logError(e1);
        }
        return "";
    }

    /**
     * 获取当前APP的VersionName
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Reads the host package's versionName. A failed lookup keeps the initial empty
            // string, but a package whose versionName is null returns null.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Throwable t1) {
            CommonUtils.logError(t1);
        }
        return versionName;
    }

    /**
     * 获取模块名
     * @return
     */
    public static String getModuleName() {
        try {
            // The fixed package string splits into four segments, so the length > 3 check holds
            // and index 2, the third segment, is returned.
            String[] moduleArr = "com.baidu.tvshield.x49".split("\\.");
            if (null != moduleArr && moduleArr.length > 3) {
                return moduleArr[2];
            }
        } catch (Throwable e1) {
            CommonUtils.logError(e1);
        }
        return "";
    }

    /**
     * 通过反射获取引擎版本
     * @param context
     * @return
     */
    public static String getEngineVersion(Context context) {
        try {
            // Calls the public static getVersion(Context) on FH through reflection with a null
            // target. A null or empty version, or any reflection failure, yields an empty string.
            Class fhClass = Class.forName("com.baidu.tvshield.ac.FH");
            Method getEngineVersion = fhClass.getMethod("getVersion", Context.class);
            if (null != getEngineVersion) {
                getEngineVersion.setAccessible(true);
                String version = (String) getEngineVersion.invoke(null, context);
                if (!TextUtils.isEmpty(version)) {
                    return version;
                }
            }
        } catch (Throwable e1) {
            CommonUtils.logError(e1);
        }
        return "";
    }

    /**
     * 检查当前连接的网络是否是Wifi
     * @param context
     * @return
     */
    public static boolean isWifiActive(Context context) {
        // True only when an active network exists and its type is TYPE_WIFI. No active network, a
        // mobile connection, or an exception such as a missing permission gives false.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return false;
            } else {
                // type为TYPE_WIFI是WIFI网络方式，type为TYPE_MOBILE是流量网络方式
                if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
                    return true;
                }
            }
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return false;
    }

    /**
     * 获取android版本
     * @return
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 检查设备的网络状态，无权限时视为已连接
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            String[] permissionArray = new String[]{"android.permission.ACCESS_NETWORK_STATE"};
            // Returning true here lets callers go ahead with network work when the state cannot be
            // read.
            if (!PermissionUtils.hasPermissions(context, permissionArray)) {
                return true;
            }
            NetworkInfo netOk = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (netOk == null) {
                return false;
            } else {
                return netOk.isConnected();
            }
        } catch (Throwable t) {
            CommonUtils.logError(t);
        }
        return false;
    }

    /**
     * 生成一个指定长度的字符串
     * @param num 字符串的长度
     * @return
     */
    public static String randomString(int num) {
        try {
            // Picks num characters uniformly from the 62 letters and digits; num of 0 or less
            // gives an empty string.
            String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            Random random = new Random();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < num; i++) {
                int number = random.nextInt(base.length());
                sb.append(base.charAt(number));
            }
            return sb.toString();
        } catch (Throwable e1) {
            CommonUtils.logError(e1);
        }
        return "";
    }

    /**
     * 获取模块所在路径
     * @param context
     * @return
     */
    public static String getModuleDir(Context context) {
        try {
            // Returns the absolute path of a directory named after the module package under the
            // app's files directory, creating it with mkdirs when absent.
            File moduleDir = new File(context.getFilesDir(), "com.baidu.tvshield.x49");
            if (!moduleDir.exists()) {
                moduleDir.mkdirs();
            }
            return moduleDir.getAbsolutePath();
        } catch (Throwable e) {
            CommonUtils.logError(e);
        }
        return "";
    }

    /**
     * 解密配置信息
     * @param context
     * @return
     */
    public static String decryptConfig(Context context) {

        try {
            // Base64-decodes EncodedConfig.encodedData, decrypts it through CipherUtils.desCrypt
            // with a fixed 16-byte key, and decodes the plaintext with the platform default
            // charset. If decryption returns null, new String throws, and the empty catch turns
            // that into an empty string.
            byte[] desBs = CipherUtils.desCrypt(Base64.decode(EncodedConfig.encodedData, Base64.DEFAULT), "30212102dicudiab".getBytes());
            return new String(desBs);
        } catch (Throwable t) {
        }
        return "";
    }

    /**
     * 生成签名信息
     * @param secKey  sk
     * @param appKey  ak
     * @param time    时间戳
     * @return
     */
    public static String buildSignature(String secKey, String appKey, long time) throws UnsupportedEncodingException {

        // Hashes the concatenation secKey + time + appKey. For example, sk "S", ak "A" and time
        // 1000 hash "S1000A" into 32 lowercase hex digits. Returns null if hashing fails.
        String segHash = null;
        try {
            segHash = Md5Utils.md5String(secKey + time + appKey);
        } catch (Throwable t1) {
            CommonUtils.logError(t1);
        }
        return segHash;
    }

    /**
     * 获取私有文件路径
     * @param fileName
     * @return
     */
    public static String getPrivateFilePath(String fileName) {
        // Asks the engine singleton for the module's colon-separated path list through gs and
        // returns the first entry under /data/data joined with fileName. For example,
        // "a:/data/data/x/lib" with "f.db" gives "/data/data/x/lib/f.db". Returns null when the
        // list is empty, no entry matches, or reflection fails.
        try {
            Class<?> EClazz = Class.forName("com.baidu.tvshield.ac.F");
            Method getInstanceM = EClazz.getDeclaredMethod("getInstance");
            FI engineInterface = (FI) getInstanceM.invoke(EClazz);
            String paths = engineInterface.gs("com.baidu.tvshield.x49");
            if (TextUtils.isEmpty(paths)) {
                return null;
            }
            String[] ldArr = paths.split(":");
            for (String s : ldArr) {
                if (s.startsWith("/data/data")) {
                    return s + "/" + fileName;
                }
            }
        } catch (Throwable e) {
            CommonUtils.logError(e);
        }
        return null;
    }

    // 异常被静默忽略
    public static void logError(Throwable t) {
    }
}
