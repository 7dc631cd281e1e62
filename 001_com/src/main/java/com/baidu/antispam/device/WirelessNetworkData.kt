/*
 * Holds one Wi-Fi connection's ssid, bssid and signal strength as strings, all empty by default.
 */
package com.baidu.antispam.device

data class WirelessNetworkData(val ssid: String, val bssid: String, val rssi: String) {
    constructor() : this("", "", "")

    override fun toString(): String {
        return "ssid : $ssid"  +" , bssid : $bssid ," + " rssi : " + rssi
    }
}
