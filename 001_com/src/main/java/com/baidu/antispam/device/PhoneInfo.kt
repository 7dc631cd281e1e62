package com.baidu.antispam.device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.baidu.antispam.common.AntiSpamLog
import com.baidu.antispam.common.SystemUtil

/**
 * Reads telephony identifiers only when READ_PHONE_STATE is granted. Otherwise, and on any
 * exception, each value is an empty string.
 */
class PhoneInfo(context: Context) {

    private val hasPhonePermission = SystemUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)

    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    private val imei = getImei(context)

    @SuppressLint("HardwareIds")
    private val subscriberId = try {
        // Covers both a null TelephonyManager and a null subscriber id, so the field is never
        // null.
        if (hasPhonePermission) telephonyManager?.subscriberId ?: "" else ""
    } catch (e: Throwable) {
        AntiSpamLog.logThrowable(e)
        ""
    }

    @SuppressLint("HardwareIds")
    private val simSerialNumber = try {
        if (hasPhonePermission) telephonyManager?.simSerialNumber ?: "" else ""
    } catch (e: Throwable) {
        AntiSpamLog.logThrowable(e)
        ""
    }

    fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("1001", imei)
            put("1002", subscriberId)
            put("1003", simSerialNumber)
        }
    }

    companion object {
        /**
         * On API 26 (O) and above, reads imei. Older releases read deviceId instead. Either a null
         * result or a missing permission gives an empty string.
         */
        fun getImei(context: Context): String {
            return try {
                if (SystemUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    val imei = telephonyManager?.let {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) telephonyManager.imei else telephonyManager.deviceId
                    }
                    imei.orEmpty()
                } else {
                    ""
                }
            } catch (e: Throwable) {
                AntiSpamLog.logThrowable(e)
                ""
            }
        }
    }
}
