/*
 * Gates logging behind two switches: errors go to Logcat while errorEnabled is set, stack traces
 * need debugEnabled, and info messages need both flags, with every tag given the same prefix.
 */
package com.baidu.antispam.common

import android.util.Log

object AntiSpamLog {
    @JvmField
    var debugEnabled = false
    @JvmField
    var errorEnabled = true

    @JvmStatic
    fun logError(tag: String, msg: String) {
        if (!errorEnabled) return
        Log.e("adsdk.baidu.antispam.$tag", msg)
    }

    @JvmStatic
    fun logThrowable(throwable: Throwable) {
        if (!debugEnabled) return
        throwable.printStackTrace()
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        if (!debugEnabled) return
        if (!errorEnabled) return
        Log.i("adsdk.baidu.antispam.$tag", msg)
    }
}
