/*
 * Collects CPU details once, when the object is constructed: ABI values from a native call that
 * returns JSON, min and max frequency of cpu0 from sysfs, and the remaining fields parsed from
 * /proc/cpuinfo. readCpuInfo fills its locals in order inside one try block. A failure therefore
 * keeps the values already read and leaves the later ones empty. toMap exposes the result under
 * keys 7001 to 7012.
 */
package com.baidu.antispam.device

import com.baidu.antispam.common.AntiSpamLog
import com.baidu.antispam.common.NativeUtilHolder
import com.baidu.antispam.common.SystemUtil
import org.json.JSONObject

class CpuUtil {
    private val cpuInfo = readCpuInfo()

    /**
     * Returns the value of the first key, in insertion order, whose name contains subKey as a
     * case-sensitive substring. For example, "CPU variant\t" matches "variant". Returns "" if no
     * key matches.
     */
    private fun findValue(map: Map<String, String>, subKey: String): String {
        for ((key, value) in map) {
            if (key.contains(subKey)) {
                return value
            }
        }
        return ""
    }

    private fun readCpuInfo(): CpuInfo {
        // 出错时保留已读取到的值，其余为空
        var abi = ""
        var abiList = ""
        var abiList32 = ""
        var abiList64 = ""
        var maxFreq = ""
        var minFreq = ""
        var variant = ""
        var revision = ""
        var features = ""
        var hardware = ""
        var model = ""
        var cores = ""
        try {
            // If the native call or the JSON parsing throws, every field stays empty.
            val nativeJson = NativeUtilHolder.getNativeUtil().cpu()
            AntiSpamLog.logInfo("CPUUtil", "native json : $nativeJson")
            val json = JSONObject(nativeJson)
            // optString returns "" when a key is missing, so absent ABI entries do not throw.
            abi = json.optString("abi")
            abiList = json.optString("abilist")
            abiList32 = json.optString("abilist32")
            abiList64 = json.optString("abilist64")

            maxFreq = SystemUtil.readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")
            minFreq = SystemUtil.readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq")
            val fileContent = SystemUtil.readLines("/proc/cpuinfo")
            AntiSpamLog.logInfo("CPUUtil", "fileContent : $fileContent")
            val cpuInfoMap = LinkedHashMap<String, String>()
            for (content in fileContent) {
                // Splits on every colon, so lines with no colon or more than one colon are
                // dropped.
                val parts = content.split(":")
                if (parts.size == 2) {
                    // Keys keep the tabs before the colon, which is why findValue matches by
                    // substring. A repeated key such as "processor" keeps its first position but
                    // ends up holding the last value.
                    cpuInfoMap[parts[0]] = parts[1].trim()
                }
            }
            variant = findValue(cpuInfoMap, "variant")
            revision = findValue(cpuInfoMap, "revision")
            features = findValue(cpuInfoMap, "Features")
            hardware = findValue(cpuInfoMap, "Hardware")
            model = findValue(cpuInfoMap, "model name")
            // The last "processor" line, for example "7", gives "8". With no such line, "".toInt()
            // throws, the exception is caught, and cores stays "" while the earlier fields are
            // kept.
            cores = (findValue(cpuInfoMap, "processor").toInt() + 1).toString()
        } catch (e: Throwable) {
            AntiSpamLog.logThrowable(e)
        }
        val cpuData = CpuInfo(
            minFreq = minFreq,
            maxFreq = maxFreq,
            variant = variant,
            revision = revision,
            abi = abi,
            features = features,
            cores = cores,
            model = model,
            hardware = hardware,
            abiList = abiList,
            abiList32 = abiList32,
            abiList64 = abiList64
        )
        AntiSpamLog.logInfo("CPUUtil", "cpuData : $cpuData")
        return cpuData
    }

    fun toMap(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        map["7001"] = cpuInfo.minFreq
        map["7002"] = cpuInfo.maxFreq
        map["7003"] = cpuInfo.variant
        map["7004"] = cpuInfo.revision
        map["7005"] = cpuInfo.features
        map["7006"] = cpuInfo.cores
        map["7007"] = cpuInfo.model
        map["7008"] = cpuInfo.hardware
        map["7009"] = cpuInfo.abi
        // Keys are not in numeric order: 7012 comes before 7010 and 7011, and the LinkedHashMap
        // keeps that order.
        map["7012"] = cpuInfo.abiList
        map["7010"] = cpuInfo.abiList32
        map["7011"] = cpuInfo.abiList64
        return map
    }
}
