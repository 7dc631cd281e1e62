/*
 * Reads battery technology, temperature and rated capacity once, when the object is constructed,
 * and exposes them under keys 5001 to 5003. Capacity comes from calling the internal PowerProfile
 * class by reflection. Technology and temperature come from the sticky battery-changed broadcast.
 * Any value that cannot be read becomes an empty string.
 */
package com.baidu.antispam.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.baidu.antispam.common.AntiSpamLog

class BatteryUtil(context: Context) {
    private val batteryInfo = run {
        val capacity = readCapacity(context.applicationContext)
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // A null receiver registers nothing and only returns the last sticky battery broadcast. If
        // that is null, technology and temperature both become empty.
        val intent = context.applicationContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val batteryData = BatteryInfo(
            technology = intent?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "",
            capacity = capacity,
            temperature = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)?.toString() ?: ""
        )
        AntiSpamLog.logInfo(TAG, "batteryData : $batteryData")
        batteryData
    }

    @SuppressLint("PrivateApi")
    private fun readCapacity(context: Context): String {
        try {
            // 其构造函数的参数为类型 android.content.Context
            val powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                .getConstructor(Context::class.java)
                .newInstance(context)
            // 其方法接收 String 类型，返回类型为Double
            val batteryCapacity = Class.forName("com.android.internal.os.PowerProfile")
                .getMethod("getAveragePower", String::class.java)
                .invoke(powerProfile, "battery.capacity") as Double
            // For example, 3000.4 rounds to the Long 3000 and yields "3000mAh".
            return "${Math.round(batteryCapacity)}mAh"
        } catch (e: Throwable) {
            AntiSpamLog.logThrowable(e)
        }
        return ""
    }

    fun toMap(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        map["5001"] = batteryInfo.technology
        map["5002"] = batteryInfo.temperature
        map["5003"] = batteryInfo.capacity
        return map
    }

    companion object {
        private const val TAG = "BatteryUtil"
    }
}
