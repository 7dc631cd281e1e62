/*
 * Gathers hardware values for a key-value report under keys 11001 to 11007. The USB serial, sound
 * card id and three interface MAC addresses are read from sysfs and procfs once at construction.
 * NFC presence and total memory are read again on each getData call. Memory is taken from
 * ActivityManager first, with /proc/meminfo as the fallback, and both sources give MB.
 */
package com.baidu.antispam.device

import android.app.ActivityManager
import android.content.Context
import android.nfc.NfcManager
import com.baidu.antispam.common.AntiSpamLog
import com.baidu.antispam.common.readFirstLine
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

class HardwareInfo(private val context: Context) {

    private val usbSerial = "/sys/class/android_usb/android0/iSerial".readFirstLine()
    private val soundCardId = "/proc/asound/card0/id".readFirstLine()
    private val wlanMac = getMacAddress("wlan0")
    private val ethMac = getMacAddress("eth0")
    private val dummyMac = getMacAddress("dummy0")

    fun getData(): MutableMap<String, String> {

        val map = mutableMapOf<String, String>()
        map["11001"] = hasNfc(context).toString()
        map["11002"] = formatMemory(context)
        map["11003"] = usbSerial
        map["11004"] = soundCardId
        map["11005"] = wlanMac
        map["11006"] = ethMac
        map["11007"] = dummyMac
        return map
    }

    private fun hasNfc(context: Context) = try {

        // as? yields null instead of throwing, so a missing service and a device without an
        // adapter both give false.
        val nfcManager = context.getSystemService(Context.NFC_SERVICE) as? NfcManager
        nfcManager?.defaultAdapter != null
    } catch (throwable: Throwable) {
        AntiSpamLog.logThrowable(throwable)
        false
    }

    private fun getTotalRam(context: Context): Long {

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return if (activityManager != null) {
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            // Shifting right by 20 divides bytes by 1,048,576, e.g. 4,294,967,296 bytes -> 4096
            // MB; a missing service gives 0.
            memoryInfo.totalMem.shr(20)
        } else 0
    }

    private fun formatMemory(context: Context): String {

        var memoryInfo = getTotalRam(context)
        // A zero or negative value triggers the /proc/meminfo fallback, which also returns 0 on
        // failure; a final non-positive value yields an empty string rather than "0MB".
        if (memoryInfo <= 0) {
            memoryInfo = readTotalMemoryKb()
        }
        return if (memoryInfo > 0) "${memoryInfo}MB" else ""
    }

    // 读取 /proc/meminfo 中的 MemTotal（单位 KB），返回值换算为 MB
    private fun readTotalMemoryKb() = try {

        var totalMemoryKb: Long = 0
        var isLooping = true
        BufferedReader(FileReader(File("/proc/meminfo"))).use {
            while (isLooping) {
                val lineInfo = it.readLine()
                // Only a blank line or the MemTotal line stops the scan.
                if (lineInfo.isEmpty()) {
                    isLooping = false
                } else {
                    val lineUpperCase = lineInfo.uppercase()
                    if (lineUpperCase.contains("MEMTOTAL:")) {
                        // Example: "MemTotal:  3861244 kB" uppercases to "MEMTOTAL:  3861244 KB";
                        // the text between label and KB trims to 3861244, and shifting right by 10
                        // gives 3770.
                        val memInfoString = lineUpperCase.substringAfter("MEMTOTAL:").substringBefore("KB")
                        val memInfo = memInfoString.trim().toLong()
                        totalMemoryKb = memInfo.shr(10)
                        isLooping = false
                    }
                }
            }
        }
        totalMemoryKb
    } catch (throwable: Throwable) {
        AntiSpamLog.logThrowable(throwable)
        0L
    }

    companion object {

        /**
         * Each interface name maps to its sysfs file, e.g. wlan0 -> /sys/class/net/wlan0/address.
         */
        private fun getMacAddress(address: String) = "/sys/class/net/$address/address".readFirstLine()
    }
}
