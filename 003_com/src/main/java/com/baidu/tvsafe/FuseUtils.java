/*
 * Keeps a per-plugin circuit breaker for downloads and installs in shared preferences. Each
 * failure raises a counter stored under the plugin name plus "_down" or "_install". At five
 * failures the count stops rising, the breaker trips once with a report, and the matching continue
 * check returns false until resetPluginStatus zeroes both counters. init initializes the
 * preference store and records the SDK and TV versions. It raises a flag when either differs from
 * the last stored value so that callers can decide to reset plugin state.
 */
package com.baidu.tvsafe;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.common.Utility;
import com.baidu.common.file.SharedPreferenceUtil;
import com.baidu.common.log.BDLog;
import com.baidu.hive.Reporter;

/**
 * 插件安装、下载，熔断工具
 */
public final class FuseUtils {

    private FuseUtils() {
    }

    private static final String TAG = "FuseUtils";
    public static final String DOWN_TYPE = "_down";
    public static final String INSTALL_TYPE = "_install";

    /**
     * Only init sets this flag and nothing clears it, so once a version change is seen it stays
     * true for the rest of the process.
     */
    private static boolean resetNeeded;

    /**
     * The counter is capped at 5. For example, a stored 4 becomes 5, is saved and is reported; a
     * stored 5 is left alone, so the report fires once per trip.
     */
    private static void increaseFuseCount(String pluginName, String type) {
        int count = SharedPreferenceUtil.INSTANCE.getInt(pluginName + type, 0);
        if (count < 5) {
            count++;
            SharedPreferenceUtil.INSTANCE.setInt(pluginName + type, count);
            if (count == 5) {
                BDLog.e(TAG, pluginName + "  熔断");
                if (DOWN_TYPE.equals(type)) {
                    Reporter.getInstance().reportPluginFuseDown(pluginName);
                }
                if (INSTALL_TYPE.equals(type)) {
                    Reporter.getInstance().reportPluginFuseInstall(pluginName);
                }
            }
        }
    }

    /**
     * The download may go ahead while there are fewer than 5 failures, and a missing key reads as
     * 0.
     */
    public static boolean continueDownThePlugin(String pluginName) {
        int count = SharedPreferenceUtil.INSTANCE.getInt(pluginName + DOWN_TYPE, 0);
        return count < 5;
    }

    public static boolean continueInstallThePlugin(String pluginName) {
        int count = SharedPreferenceUtil.INSTANCE.getInt(pluginName + INSTALL_TYPE, 0);
        return count < 5;
    }

    public static void init(Context context) {
        SharedPreferenceUtil.INSTANCE.init(context);
        String sdk = Utility.getSdkVersionName();
        String tvVersion = Utility.getTvVersion(context);
        // Null or empty versions become "" so the equals checks below cannot throw and compare the
        // same way as a missing stored value.
        if (TextUtils.isEmpty(sdk)) {
            sdk = "";
        }
        if (TextUtils.isEmpty(tvVersion)) {
            tvVersion = "";
        }
        String lastSdkVersion = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.LAST_SDK_VERSION, "");
        String lastTvVersion = SharedPreferenceUtil.INSTANCE.getValue(SharedPreferenceUtil.Type.LAST_TV_VERSION, "");
        BDLog.d(TAG, "sdk:" + sdk + ",tvVersion:" + tvVersion);
        BDLog.d(TAG, "lastsdk:" + lastSdkVersion + ",lastTvVersion:" + lastTvVersion);
        // A difference in either version marks the plugins for reset and saves the new pair, so
        // the next start compares against it. This includes a first run where nothing was stored
        // yet and a version is known.
        if (!lastSdkVersion.equals(sdk) || !lastTvVersion.equals(tvVersion)) {
            BDLog.d(TAG, "需要重置插件");
            SharedPreferenceUtil.INSTANCE.setString(SharedPreferenceUtil.Type.LAST_SDK_VERSION,
                    TextUtils.isEmpty(sdk) ? "" : sdk);
            SharedPreferenceUtil.INSTANCE.setString(SharedPreferenceUtil.Type.LAST_TV_VERSION,
                    TextUtils.isEmpty(tvVersion) ? "" : tvVersion);
            resetNeeded = true;
        }
    }


    public static boolean isNeedResetPluginStatus() {
        return resetNeeded;
    }

    public static void pluginDownFailed(String pluginName) {
        increaseFuseCount(pluginName, DOWN_TYPE);
    }

    public static void pluginInstallFailed(String pluginName) {
        increaseFuseCount(pluginName, INSTALL_TYPE);
    }

    /**
     * Zeroing both counters lets continueDownThePlugin and continueInstallThePlugin return true
     * again.
     */
    public static void resetPluginStatus(String pluginName) {
        SharedPreferenceUtil.INSTANCE.setInt(pluginName + DOWN_TYPE, 0);
        SharedPreferenceUtil.INSTANCE.setInt(pluginName + INSTALL_TYPE, 0);
    }

}
