package com.baidu.antispam.device

import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.Settings
import com.baidu.antispam.common.AntiSpamLog
import com.baidu.antispam.common.md5
import com.baidu.antispam.common.ShellExecutor
import com.baidu.antispam.common.SystemUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

/**
 * Builds a set of device, build and install attributes once, at construction, and exposes them as
 * numbered string keys in toMap. Each field falls back to an empty string or to what its helper
 * returns, so construction can run on devices that lack a given property.
 */
class SystemInfo2(context: Context) {

    private val androidId = getAndroidId(context)
    private val javaRuntime = SystemUtil.getSystemProperty("java.runtime.name") + " " +
            SystemUtil.getSystemProperty("java.runtime.version")
    private val opensslVersion = SystemUtil.getSystemProperty("android.openssl.version")
    private val zlibVersion = SystemUtil.getSystemProperty("android.zlib.version")
    private val icuCldrVersion = SystemUtil.getSystemProperty("android.icu.cldr.version")
    private val icuLibraryVersion = SystemUtil.getSystemProperty("android.icu.library.version")
    private val icuUnicodeVersion = SystemUtil.getSystemProperty("android.icu.unicode.version")
    private val defaultLanguage = try {
        Locale.getDefault().language
    } catch (e: Throwable) {
        AntiSpamLog.logThrowable(e)
        ""
    }
    /**
     * Only the digest of the font name list is kept, so any change to the set or order of files
     * under /system/fonts changes the value.
     */
    private val fontNames = listFontNames().md5()
    private val proxyHost = SystemUtil.getSystemProperty("http.proxyHost")
    /**
     * Any failure here, including a wallpaper that is not a BitmapDrawable, yields an empty string
     * rather than aborting the constructor.
     */
    private val wallpaperDigest = try {
        val wallpaperManager = WallpaperManager.getInstance(context)
        val bitmapDrawable = wallpaperManager.drawable as? BitmapDrawable
        val bitmap = bitmapDrawable?.bitmap
        if (bitmap != null) {
            val outputStream = ByteArrayOutputStream()
            // The wallpaper is scaled to 50x50 and encoded as lossless PNG before hashing. The
            // digest then depends on the image content and not on the wallpaper's full resolution.
            ThumbnailUtils.extractThumbnail(bitmap, 50, 50)
                .compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            // Releases the wallpaper bitmap held by WallpaperManager once the thumbnail bytes are
            // written.
            wallpaperManager.forgetLoadedWallpaper()
            val arrayByte = outputStream.toByteArray()
            logWallpaper(arrayByte)
            // An empty string stands in when the digest is null, so the map value is never null.
            arrayByte.md5() ?: ""
        } else {
            ""
        }
    } catch (e: Throwable) {
        AntiSpamLog.logThrowable(e)
        ""
    }
    private val httpAgent = SystemUtil.getSystemProperty("http.agent").md5()

    @SuppressLint("HardwareIds")
    private val serial = Build.SERIAL.takeUnless {
        it.equals("unknown", ignoreCase = true)
    }.orEmpty()
    /**
     * The package list is logged in full before only its digest is kept.
     */
    private val appList = SystemUtil.getInstalledPackageNames(context).also {
        AntiSpamLog.logInfo("SystemInfo", "==========系统应用列表开始==========")
        it.forEach { packageName ->
            AntiSpamLog.logInfo("SystemInfo", packageName)
        }
        AntiSpamLog.logInfo("SystemInfo", "==========系统应用列表结束==========")
    }.md5()

    /**
     * Each property is read through a shell getprop call, once per field at construction. The
     * shell executor's output is stored as returned.
     */
    private val buildCodename = getProp("ro.build.version.codename")
    private val manufacturer = getProp("ro.product.manufacturer")
    private val model = getProp("ro.product.model")
    private val brand = getProp("ro.product.brand")
    private val board = getProp("ro.product.board")
    private val device = getProp("ro.product.device")
    private val hardware = getProp("ro.hardware")
    private val productName = getProp("ro.product.name")
    private val serialNo = getProp("ro.serialno")
    private val releaseVersion = getProp("ro.build.version.release")
    private val sdkVersion = getProp("ro.build.version.sdk")
    private val displayId = getProp("ro.build.display.id")
    private val fingerprint = getProp("ro.build.fingerprint")
    private val buildId = getProp("ro.build.id")
    private val incrementalVersion = getProp("ro.build.version.incremental")
    private val heapGrowthLimit = getProp("dalvik.vm.heapgrowthlimit")
    private val cpuAbi = getProp("ro.product.cpu.abi")
    private val buildTags = getProp("ro.build.tags")
    private val buildType = getProp("ro.build.type")
    private val buildHost = getProp("ro.build.host")
    private val country = getProp("persist.sys.country")
    private val bootloader = getProp("ro.bootloader")
    private val bluetoothAddress = getProp("persist.service.bdroid.bdaddr")
    private val buildDescription = getProp("ro.build.description")

    /**
     * Builds a new map on each call. Keys 2001 to 2039 follow the field order below, and the VM
     * version (2003) is computed fresh on each call rather than cached.
     */
    fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("2001", androidId)
            put("2002", javaRuntime)
            put("2003", getVmVersion())
            put("2004", opensslVersion)
            put("2005", zlibVersion)
            put("2006", icuCldrVersion)
            put("2007", icuLibraryVersion)
            put("2008", icuUnicodeVersion)
            put("2009", defaultLanguage)
            put("2010", fontNames)
            put("2011", proxyHost)
            put("2012", wallpaperDigest)
            put("2013", httpAgent)
            put("2014", serial)
            put("2015", appList)
            put("2016", buildCodename)
            put("2017", manufacturer)
            put("2018", model)
            put("2019", brand)
            put("2020", board)
            put("2021", device)
            put("2022", hardware)
            put("2023", productName)
            put("2024", serialNo)
            put("2025", releaseVersion)
            put("2026", sdkVersion)
            put("2027", displayId)
            put("2028", fingerprint)
            put("2029", buildId)
            put("2030", incrementalVersion)
            put("2031", heapGrowthLimit)
            put("2032", cpuAbi)
            put("2033", buildTags)
            put("2034", buildType)
            put("2035", buildHost)
            put("2036", country)
            put("2037", bootloader)
            put("2038", bluetoothAddress)
            put("2039", buildDescription)
        }
    }

    companion object {
        /**
         * Returns an empty string when the setting is absent.
         */
        fun getAndroidId(context: Context): String {
            return Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        }

        /**
         * Maps each file to the text after its last dot and drops any nulls. An unreadable
         * directory or any other error is logged and gives an empty list.
         */
        private fun listFontNames(): List<String> {
            return try {
                File("/system/fonts/").listFiles()
                    .map {
                        it.name.substringAfterLast(".").takeIf { name -> name != "." }
                    }.filterNotNull()
                    .toList()
                    .also {
                        AntiSpamLog.logInfo("SystemInfo", "==========fonts==========")
                        it.forEach { font ->
                            AntiSpamLog.logInfo("SystemInfo", font)
                        }
                        AntiSpamLog.logInfo("SystemInfo", "==========fonts==========")
                    }
            } catch (e: Throwable) {
                AntiSpamLog.logThrowable(e)
                emptyList()
            }
        }

        /**
         * Every call starts a shell process, so each property read in the constructor costs one
         * process launch.
         */
        private fun getProp(prop: String): String {
            return ShellExecutor.runShell("getprop $prop")
        }

        /**
         * 日志输出壁纸
         */
        private fun logWallpaper(arrayByte: ByteArray) {
            AntiSpamLog.logInfo("SystemInfo", "==========wallpaper==========")
            val stringBuilder = StringBuilder()
            for (element in arrayByte.indices) {
                stringBuilder.append(arrayByte[element].toInt())
                stringBuilder.append(" ")
                if (stringBuilder.length > 100) {
                    AntiSpamLog.logInfo("SystemInfo", stringBuilder.toString())
                    stringBuilder.setLength(0)
                }
            }
            // Flushes the remaining values that did not reach the 100-character threshold.
            if (stringBuilder.isNotEmpty()) {
                AntiSpamLog.logInfo("SystemInfo", stringBuilder.toString())
            }
            AntiSpamLog.logInfo("SystemInfo", "==========wallpaper==========")
        }

        /**
         * 获取VM版本
         */
        private fun getVmVersion(): String {
            // ART 或 Dalvik
            var vmVersion = SystemUtil.getSystemProperty("java.vm.version")
            var vmName = SystemUtil.getSystemProperty("java.vm.name")

            // A "DALVIK" VM name with a version starting with "2." is reported as ART. For
            // example, "Dalvik 2.1.0" becomes "ART 2.1.0".
            if (vmVersion.startsWith("2.") &&
                (vmName.toUpperCase(Locale.ROOT) == "DALVIK")) {
                vmName = "ART"
            }
            return "$vmName $vmVersion"
        }
    }
}
