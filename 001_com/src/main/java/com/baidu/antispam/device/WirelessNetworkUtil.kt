package com.baidu.antispam.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.baidu.antispam.common.AntiSpamLog

class WirelessNetworkUtil(context: Context) {

    /**
     * Read once at construction, so later network changes are not reflected in toMap.
     */
    private val wirelessData: WirelessNetworkData = getWirelessData(context)

    fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("4001", wirelessData.ssid)
            put("4002", wirelessData.bssid)
            put("4003", wirelessData.rssi)
        }
    }

    companion object {
        /**
         * Returns empty fields unless Wi-Fi is connected and both system services are present. Any
         * exception is logged, and then the values gathered so far are returned, which are empty
         * unless all three were set.
         */
        private fun getWirelessData(context: Context) : WirelessNetworkData {
            var ssid = ""
            var bssid = ""
            var rssi = ""
            try {
                val cmg = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (cmg == null) {
                    return WirelessNetworkData()
                }
                // Uses the legacy per-type lookup for the Wi-Fi network's connection state.
                val netWorkInfo = cmg.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (!netWorkInfo!!.isConnected) {
                    return WirelessNetworkData()
                }
                val wm =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                if (wm == null) {
                    return WirelessNetworkData()
                }
                val wirelessData = wm.connectionInfo
                ssid = wirelessData.ssid
                bssid = wirelessData.bssid
                // The RSSI is kept in dBm as text. For example, -55 becomes "-55".
                rssi = wirelessData.rssi.toString()
            } catch (e: Throwable) {
                AntiSpamLog.logThrowable(e)
            }
            val data =  WirelessNetworkData(ssid, bssid, rssi)
            AntiSpamLog.logInfo("WirelessNetworkUtil", "wirelessNetworkData : $data")
            return data
        }
    }
}
