/*
 * Reports "1" when any package in a fixed list is among the installed package names read once at
 * construction, otherwise "0"; an app installed later is not seen.
 */
package com.baidu.antispam.device

import android.content.Context
import com.baidu.antispam.common.getInstalledPackageNames

class AppListChecker(context: Context) {

    private val installedPackages = context.getInstalledPackageNames()

    fun check(): String {

        for (packageName in SUSPICIOUS_PACKAGES) {
            if (installedPackages.contains(packageName)) {
                return "1"
            }
        }
        // 未检测到可疑应用
        return "0"
    }

    companion object {

        private val SUSPICIOUS_PACKAGES = listOf("com.sigma_rt.totalcontrol")
    }
}
