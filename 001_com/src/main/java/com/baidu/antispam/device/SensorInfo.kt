/*
 * Builds a sensor fingerprint once at construction. Each sensor's name and vendor are joined as
 * "name + vendor ;", concatenated in list order and hashed with md5, and the hash is returned
 * under key 6001. No sensor service, a null or empty list, or any exception gives an empty string.
 */
package com.baidu.antispam.device

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.baidu.antispam.common.AntiSpamLog
import com.baidu.antispam.common.md5

class SensorInfo(context: Context) {

    private val sensorData = buildSensorData(context)

    fun getData(): MutableMap<String, String> {

        val map = mutableMapOf<String, String>()
        map["6001"] = sensorData
        return map
    }

    private fun buildSensorData(context: Context) = try {

        var sensorData = ""
        val sensorDataBuilder = StringBuilder()
        // The loop body runs once whichever branch is taken; both breaks serve only as early
        // exits.
        while (true) {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            if (sensorManager != null) {
                val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)
                if (sensorList != null) {

                    val sensorInfo = mutableListOf<String>()
                    sensorList.forEach {
                        // Example: name Accel and vendor V give "Accel + V ;"; a different list
                        // order changes the hash.
                        val info = "${it.name} + ${it.vendor} ;"
                        sensorInfo.add(info)
                    }

                    sensorInfo.forEach {
                        AntiSpamLog.logInfo("SensorUtil", it)
                        sensorDataBuilder.append(it)
                    }

                    val buildSensorData = sensorDataBuilder.toString()
                    if (buildSensorData.isNotBlank()) {
                        sensorData = sensorDataBuilder.toString().md5()
                    }
                    break
                }
            }
            break
        }
        sensorData
    } catch (throwable: Throwable) {
        AntiSpamLog.logThrowable(throwable)
        ""
    }
}
