/*
 * Builds two storage values once at construction and reports them under keys 3001 and 3002. The
 * first is an md5 over identity attributes of each mmcblkN block device under /sys/block, found
 * with MmcBlockFilter. The cid, name, serial, date and type of each device are read from its sysfs
 * device folder. The second is the total size of the data partition in MB.
 */
package com.baidu.antispam.device

import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.baidu.antispam.common.AntiSpamLog
import com.baidu.antispam.common.md5
import com.baidu.antispam.common.readFirstLine
import java.io.File

class StorageInfo {

    private val storageDevices = buildStorageDevices()
    private val dataPartitionSize = buildDataPartitionSize()

    fun getData(): MutableMap<String, String> {

        val map = mutableMapOf<String, String>()
        map["3001"] = storageDevices
        map["3002"] = dataPartitionSize
        return map
    }

    private fun buildStorageDevices(): String {

        val devicesInfo = mutableListOf<String>()
        listBlockDevices().forEach { device ->
            val path = "/sys/block/$device/device"
            val cidInfo = "$path/cid".readFirstLine()
            val nameInfo = "$path/name".readFirstLine()
            val serialInfo = "$path/serial".readFirstLine()
            val typeInfo = "$path/type".readFirstLine()
            val dateInfo = "$path/date".readFirstLine()
            // The date comes before the type inside the brackets; changing this order changes the
            // hash.
            val info = "[$cidInfo::$nameInfo::$serialInfo::$dateInfo::$typeInfo]"
            AntiSpamLog.logInfo("StorageInfo", info)
            devicesInfo.add(info)
        }
        // The hash follows the order in which listFiles returns the devices, and File does not
        // promise a sorted order.
        return devicesInfo.md5()
    }

    private fun buildDataPartitionSize(): String {

        return getPartitionSize(Environment.getDataDirectory().path)
    }

    companion object {

        private fun listBlockDevices(): List<String> {
            return try {
                // A missing or unreadable /sys/block makes listFiles return null, so the !! throws
                // and the catch returns an empty list.
                File("/sys/block/").listFiles(MmcBlockFilter)!!.map { it.name }.toList()
            } catch (throwable: Throwable) {
                AntiSpamLog.logThrowable(throwable)
                listOf()
            }
        }

        private fun getPartitionSize(path: String): String {
            return try {
                val statFs = StatFs(path)
                val sizeBuilder = StringBuilder()
                // The Long getters exist from API 18. Older releases multiply the Int values as
                // Long, e.g. 2,000,000 blocks of 4096 bytes give 8,192,000,000 bytes, which shift
                // by 20 to 7812 MB.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    val partitionSize = statFs.blockCountLong * statFs.blockSizeLong
                    sizeBuilder.append(partitionSize.shr(20)).append("MB")
                } else {
                    @Suppress("DEPRECATION") val partitionSize = statFs.blockCount.toLong() * statFs.blockSize
                    sizeBuilder.append(partitionSize.shr(20)).append("MB")
                }
                sizeBuilder.toString()
            } catch (throwable: Throwable) {
                AntiSpamLog.logThrowable(throwable)
                ""
            }
        }
    }
}
