/*
 * Wraps reads of files, Java system properties, installed packages and permission state; except
 * for hasPermission, each helper logs any failure and returns an empty string or empty list
 * instead of throwing.
 */
package com.baidu.antispam.common

import android.content.Context
import android.content.pm.PackageManager
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

object SystemUtil {

    fun readFirstLine(fileName: String): String {
        return try {
            val firstLine = BufferedReader(FileReader(File(fileName))).use {
                // An empty file makes readLine return null, so trim throws and the catch returns
                // an empty string.
                it.readLine().trim()
            }
            firstLine
        } catch (e: Throwable) {
            AntiSpamLog.logThrowable(e)
            ""
        }
    }

    fun getInstalledPackageNames(context: Context): List<String> {
        return try {
            @Suppress("DEPRECATION")
            context.packageManager.getInstalledPackages(0).map { it.packageName }
        } catch (e: Throwable) {
            AntiSpamLog.logThrowable(e)
            emptyList()
        }
    }

    fun hasPermission(context: Context, permissionName: String): Boolean {
        val permissionState = context.checkCallingOrSelfPermission(permissionName)
        // Any state other than PERMISSION_DENIED counts as granted; the check covers the calling
        // process or this app itself.
        return PackageManager.PERMISSION_DENIED != permissionState
    }

    fun readLines(fileName: String): List<String> {
        return try {
            BufferedReader(FileReader(File(fileName))).use {
                // All lines are read into memory at once.
                it.readLines()
            }
        } catch (e: Throwable) {
            AntiSpamLog.logThrowable(e)
            emptyList()
        }
    }

    fun getSystemProperty(propName: String): String {
        return try {
            // System.getProperty reads Java system properties of this process, not Android system
            // properties; a missing one becomes an empty string.
            System.getProperty(propName) ?: ""
        } catch (e: Throwable) {
            AntiSpamLog.logThrowable(e)
            ""
        }
    }

}
