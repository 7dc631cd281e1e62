/*
 * Builds a codec fingerprint once at construction: the names of all media codecs are concatenated
 * in list order and hashed with md5, and getData returns that hash under the key "9001". No
 * codecs, a blank concatenation or any exception gives an empty string.
 */
package com.baidu.antispam.device

import android.media.MediaCodecList
import com.baidu.antispam.common.AntiSpamLog
import com.baidu.antispam.common.md5

class CodecInfo {

    private val codecs = readCodecNames()

    fun getData(): MutableMap<String, String> {

        val map = mutableMapOf<String, String>()
        map["9001"] = codecs
        return map
    }

    private fun readCodecNames() = try {

        var result = ""
        // The loop body runs at most once; the break serves as an early exit when the codec count
        // is zero or less.
        while (true) {
            val codecNamesBuilder = StringBuilder()
            val codecCount = MediaCodecList.getCodecCount()
            if (codecCount <= 0) {
                break
            }
            val codecNames = mutableListOf<String>()
            for (index in 0 until codecCount) {
                val codeInfo = MediaCodecList.getCodecInfoAt(index)
                codecNames.add(codeInfo.name)
            }
            codecNames.forEach {
                AntiSpamLog.logInfo("MediaCodecUtil", it)
                codecNamesBuilder.append(it)
            }
            val codecs = codecNamesBuilder.toString()
            if (codecs.isNotBlank()) {
                result = codecNamesBuilder.toString().md5()
            }
            break
        }
        result
    } catch (throwable: Throwable) {
        AntiSpamLog.logThrowable(throwable)
        ""
    }
}
