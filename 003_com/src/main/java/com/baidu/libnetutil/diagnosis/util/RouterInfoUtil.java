/*
 * Static helpers that read the device's current link from system services: which of wifi or
 * ethernet is connected, whether either one is, and the wifi signal strength. Both connection
 * helpers test wifi before ethernet, so a device with both connected reports wifi.
 */
package com.baidu.libnetutil.diagnosis.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class RouterInfoUtil {
    private RouterInfoUtil(){

    }

    /**
     * Returns "wifi", "ethernet", or "" when neither is connected or the connectivity service is
     * unavailable. Unlike the boolean variant, exceptions from the service calls propagate to the
     * caller.
     */
    public static String getConnectedType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "";
        }
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoEthernet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (networkInfo != null && networkInfo.isConnected()) {
            return "wifi";
        } else if (networkInfoEthernet != null && networkInfoEthernet.isConnected()) {
            return "ethernet";
        } else {
            return "";
        }
    }

    /**
     * Same test as getConnectedType, but any exception is logged and reported as not connected.
     */
    public static boolean getIsWifiOrEthernetConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo networkInfoEthernet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            } else if (networkInfoEthernet != null && networkInfoEthernet.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the RSSI from the current connection info, or -500 when the wifi service or the
     * connection info is missing, so callers must read -500 as no reading. The lookup goes through
     * the application context.
     */
    public static int getWifiRssi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return -500;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            return wifiInfo.getRssi();
        }
        return -500;
    }
}
