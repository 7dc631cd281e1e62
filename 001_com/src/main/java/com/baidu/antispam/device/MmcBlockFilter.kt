/*
 * Accepts only names that are exactly mmcblk plus one digit, like mmcblk0; mmcblk0p1 and mmcblk10
 * fail.
 */
package com.baidu.antispam.device

import java.io.File
import java.io.FileFilter
import java.util.regex.Pattern

internal object MmcBlockFilter : FileFilter {

    override fun accept(file: File): Boolean {

        return Pattern.compile("mmcblk[0-9]").matcher(file.name).matches()
    }
}
