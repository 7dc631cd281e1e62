package com.baidu.antispam.device

/**
 * Holds three battery readings as strings, each empty by default. equals and hashCode both compare
 * all three fields in the same order, combining them with the usual 31 multiplier. toString
 * produces the text that BatteryUtil logs.
 */
class BatteryInfo(
    val technology: String = "",
    val temperature: String = "",
    val capacity: String = ""
) {
    override fun hashCode(): Int {
        var result = technology.hashCode()
        result = 31 * result + temperature.hashCode()
        result = 31 * result + capacity.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is BatteryInfo
                && technology == other.technology
                && temperature == other.temperature
                && capacity == other.capacity
    }

    override fun toString(): String {
        return "technology : $technology , temperature : $temperature , capacity : $capacity"
    }
}
