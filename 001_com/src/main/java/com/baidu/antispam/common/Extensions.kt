package com.baidu.antispam.common

import android.content.Context

/**
 * Extension forms of the HashUtil and SystemUtil helpers that the device readers call.
 */

/**
 * MD5 of the string's bytes as 32 lowercase hex digits; "" if hashing fails.
 */
fun String.md5(): String = HashUtil.md5(this)

/**
 * MD5 of the bytes as 32 lowercase hex digits; "" if hashing fails.
 */
fun ByteArray.md5(): String = HashUtil.md5(this)

/**
 * MD5 over the elements' string forms, fed in order; "" for an empty list.
 */
fun List<*>.md5(): String = HashUtil.md5(this)

/**
 * The trimmed first line of the file at this path; "" when it is missing, empty or unreadable.
 */
fun String.readFirstLine(): String = SystemUtil.readFirstLine(this)

/**
 * Package names of every installed package; empty when the package manager fails.
 */
fun Context.getInstalledPackageNames(): List<String> = SystemUtil.getInstalledPackageNames(this)
