package com.baidu.antispam.device

/**
 * Holds CPU details as strings, each empty by default so that values read partway through still
 * form a valid object. CpuUtil fills it from a native JSON call, from sysfs and from
 * /proc/cpuinfo. The three abi list fields carry the raw list strings from the native JSON
 * unchanged. equals and hashCode use all twelve fields in declaration order with the 31
 * multiplier. toString lists the fields in that same order for logging.
 */
class CpuInfo(
    val minFreq: String = "",   // cpu最小频率
    val maxFreq: String = "",   // cpu最大频率
    val variant: String = "",   // cpu版本id
    val revision: String = "",  // cpu内部型号
    val abi: String = "",       // Application Binary Interface 应用程序的二进制接口
    val features: String = "",
    val cores: String = "",
    val model: String = "",     // cpu型号
    val hardware: String = "",  // 硬件参数
    val abiList: String = "",
    val abiList32: String = "",
    val abiList64: String = ""
) {
    override fun hashCode(): Int {
        var result = minFreq.hashCode()
        result = 31 * result + maxFreq.hashCode()
        result = 31 * result + variant.hashCode()
        result = 31 * result + revision.hashCode()
        result = 31 * result + abi.hashCode()
        result = 31 * result + features.hashCode()
        result = 31 * result + cores.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + hardware.hashCode()
        result = 31 * result + abiList.hashCode()
        result = 31 * result + abiList32.hashCode()
        result = 31 * result + abiList64.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is CpuInfo
                && minFreq == other.minFreq
                && maxFreq == other.maxFreq
                && variant == other.variant
                && revision == other.revision
                && abi == other.abi
                && features == other.features
                && cores == other.cores
                && model == other.model
                && hardware == other.hardware
                && abiList == other.abiList
                && abiList32 == other.abiList32
                && abiList64 == other.abiList64
    }

    override fun toString(): String {
        return "minFreq : $minFreq , maxFreq : $maxFreq , variant : $variant , revision : $revision , abi : $abi " +
                ", features : $features , cores : $cores , model : $model , hardware : $hardware " +
                ", abiList : $abiList , abiList32 : $abiList32 , abiList64 : $abiList64"
    }
}
