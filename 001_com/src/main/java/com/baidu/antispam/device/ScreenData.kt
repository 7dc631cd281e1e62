/*
 * Holds four screen description strings and compares them by value. equals and hashCode both use
 * all four fields, so instances with equal strings act as the same map key, and toString lists the
 * fields for logging.
 */
package com.baidu.antispam.device

class ScreenData(val windowResolution: String, val screenSizeMM: String, val densityDpi: String, val orientation: String) {

    /**
     * The private no-argument constructor sets every field to an empty string and cannot be called
     * from outside the class.
     */
    private constructor() : this("", "", "", "")

    override fun equals(other: Any?): Boolean {

        if (this === other) {
            return true
        }
        return other is ScreenData && windowResolution == other.windowResolution && screenSizeMM == other.screenSizeMM &&
            densityDpi == other.densityDpi && orientation == other.orientation
    }

    override fun hashCode(): Int {

        var result = windowResolution.hashCode()
        result = 31 * result + screenSizeMM.hashCode()
        result = 31 * result + densityDpi.hashCode()
        result = 31 * result + orientation.hashCode()
        return result
    }

    override fun toString(): String {

        val sb = StringBuilder()
        sb.append("windowResolution : ").append(windowResolution)
            .append(" , screenSizeMM : ").append(screenSizeMM)
            .append(" , densityDpi : ").append(densityDpi)
            .append(" , orientation : ").append(orientation)
        return sb.toString()
    }
}
