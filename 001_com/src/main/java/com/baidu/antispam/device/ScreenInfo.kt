/*
 * Reads the display's real metrics once at construction and reports resolution, physical size in
 * millimetres, density and orientation under keys 8001 to 8004. Resolution and size are both put
 * shorter side first, so portrait and landscape give the same text. A missing window service or
 * any exception leaves the unfilled fields empty instead of failing construction.
 */
package com.baidu.antispam.device

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.baidu.antispam.common.AntiSpamLog

class ScreenInfo(context: Context) {

    private val screenData = buildScreenData(context)

    fun getData(): MutableMap<String, String> {

        val map = mutableMapOf<String, String>()
        map["8001"] = screenData.windowResolution
        map["8002"] = screenData.screenSizeMM
        map["8003"] = screenData.densityDpi
        map["8004"] = screenData.orientation
        return map
    }

    private fun buildScreenData(context: Context): ScreenData {

        val windowResolution = StringBuilder()
        val screenSizeMM = StringBuilder()
        var densityDpi = ""
        var orientation = ""
        try {
            val metrics = DisplayMetrics()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            if (windowManager != null) {
                // getRealMetrics includes the system bars, so the figures describe the full
                // display rather than the app window.
                windowManager.defaultDisplay.getRealMetrics(metrics)
                var widthPixel = metrics.widthPixels
                var heightPixel = metrics.heightPixels
                // Example: 2340 wide by 1080 high in landscape is written as 1080x2340.
                if (widthPixel > heightPixel) {
                    val tmp = widthPixel
                    widthPixel = heightPixel
                    heightPixel = tmp
                }
                windowResolution.append(widthPixel)
                windowResolution.append("x")
                windowResolution.append(heightPixel)
                densityDpi = metrics.densityDpi.toString()

                // The size is computed from the raw width and height before the swap, then put in
                // order below. The inches keep their fraction and the millimetres are cut to a whole
                // number, e.g. 1080/400 = 2.7 -> 68 mm.
                var widthMillimeter = ((metrics.widthPixels / metrics.xdpi) * 25.4f).toInt()
                var heightMillimeter = ((metrics.heightPixels / metrics.ydpi) * 25.4f).toInt()
                if (widthMillimeter > heightMillimeter) {
                    val tmp = widthMillimeter
                    widthMillimeter = heightMillimeter
                    heightMillimeter = tmp
                }
                // widthMillimeter is already an Int, so rounding its float gives the same number;
                // the output looks like "68 mm x 151 mm".
                screenSizeMM.append(Math.round(widthMillimeter.toFloat()))
                screenSizeMM.append(" mm")
                screenSizeMM.append(" x ")
                screenSizeMM.append(Math.round(heightMillimeter.toFloat()))
                screenSizeMM.append(" mm")

                // The orientation is written as its integer constant, e.g. 1 for portrait and 2
                // for landscape.
                orientation = context.resources.configuration.orientation.toString()
            }
        } catch (throwable: Throwable) {
            AntiSpamLog.logThrowable(throwable)
        }
        val screenData = ScreenData(windowResolution.toString(), screenSizeMM.toString(), densityDpi, orientation)
        AntiSpamLog.logInfo("ScreenUtil", "screenData : $screenData")
        return screenData
    }
}
