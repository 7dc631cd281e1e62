/*
 * Reports connectivity from the active network given by ConnectivityManager, whose instance is
 * cached in a static field on first use. getNetworkType turns the network's type and subtype into
 * "Wifi", "2G", "3G", "4G" or "none". isNetworkConnected checks only that an active network exists
 * and is connected. A failure to read the active network is logged as a warning and treated as no
 * network.
 */
package com.baidu.security.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.security.config.SecurityFlags;

public class NetworkUtils {

    /**
     * Set lazily from the first caller's Context and reused afterwards, without synchronization.
     */
    private static ConnectivityManager connectivityManager;

    public static final boolean DEBUG = SecurityFlags.DEBUG;

    public static String getNetworkType(Context context) {
        // Stays "none" when there is no manager or no active network.
        String netType = "none";
        int nType = -1;
        int subType = -1;
        NetworkInfo networkinfo = null;
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager == null) {
            return netType;
        }

        try {
            networkinfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            LogUtil.logWarning("NetworkUtils", "failed to get active networkinfo: " + e);
        }

        if (networkinfo != null) {
            nType = networkinfo.getType();
            subType = networkinfo.getSubtype();

            LogUtil.logDebug("NetworkUtils", "network type = " + nType + " : " + subType);

            // Wi-Fi, Ethernet and WiMAX are all reported as "Wifi".
            if ((nType == ConnectivityManager.TYPE_WIFI)
                    || (nType == ConnectivityManager.TYPE_ETHERNET)
                    || (nType == ConnectivityManager.TYPE_WIMAX)) {
                netType = "Wifi";
            } else if ((nType == ConnectivityManager.TYPE_MOBILE)
                    || ((nType == ConnectivityManager.TYPE_BLUETOOTH) && (subType > 0))) {
                // Mobile, or Bluetooth with a positive subtype, is classified by subtype. LTE
                // gives "4G", the UMTS, HSPA and EVDO family gives "3G", and GPRS, EDGE or any
                // unlisted subtype falls to "2G".
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    default:
                        netType = "2G";
                        break;
                }
            } else if (nType != ConnectivityManager.TYPE_MOBILE_MMS && (nType != ConnectivityManager.TYPE_BLUETOOTH)) {
                // Any other type except MMS and Bluetooth reports "2G". MMS, and Bluetooth with
                // subtype 0 or below, keep "none".
                netType = "2G";
            }
        }

        return netType;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        boolean status = false;
        NetworkInfo networkinfo = null;
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager == null) {
            return status;
        }

        try {
            networkinfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            LogUtil.logWarning("NetworkUtils", "failed to get active networkinfo: " + e);
        }

        // True only when an active network exists and reports itself connected, so a network still
        // connecting counts as false.
        if ((networkinfo != null) && (networkinfo.isConnected())) {
            status = true;
        }

        return status;
    }

    /**
     * The context argument matters only on the first call, and later calls return the cached
     * manager.
     */
    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }
}
