/*
 * Fetches a JSON string from the native helper once at construction and keeps only its
 * "systeminfos" value, reported under key 10001.
 */
package com.baidu.antispam.device

import com.baidu.antispam.common.AntiSpamLog
import com.baidu.antispam.common.NativeUtilHolder
import org.json.JSONObject

class SystemInfo {

    private val systemInfo = readSystemInfo()

    fun getData(): MutableMap<String, String> {

        val map = mutableMapOf<String, String>()
        map["10001"] = systemInfo
        return map
    }

    private fun readSystemInfo() = try {

        val result = StringBuilder()
        val systemInfoResult = NativeUtilHolder.getNativeUtil().systemInfo()
        AntiSpamLog.logInfo("SystemFileUtil", "result : $systemInfoResult")
        // optString gives an empty string when the key is absent; unparsable JSON throws, and the
        // catch also returns an empty string.
        val systemInfo = JSONObject(systemInfoResult).optString("systeminfos")
        result.append(systemInfo)
        result.toString()
    } catch (throwable: Throwable) {
        AntiSpamLog.logThrowable(throwable)
        ""
    }
}
