/*
 * Backs a persisted property with one key in a named SharedPreferences file, opened through the
 * context held by UIDUtil. The type of the default value picks the typed getter for reads, while
 * writes pick the putter from the runtime type of the value written.
 */
package com.baidu.antispam.common

import android.content.Context
import android.content.SharedPreferences
import com.baidu.antispam.UIDUtil
import kotlin.reflect.KProperty

class SharedPrefsStorage<T>(
    private val name: String,
    private val key: String,
    private val defaultValue: T
) : PropertyDelegate<T> {

    // Fetched on each use with MODE_MULTI_PROCESS, so a value that another process of the host
    // wrote (the uid) is read again from the file.
    @Suppress("DEPRECATION")
    private val prefs: SharedPreferences
        get() = UIDUtil.context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // The default decides the getter, so a null default or one of another type, such as a
        // Double, throws; a String default of "x" reads with getString(key, "x").
        return when (defaultValue) {
            is String -> prefs.getString(key, defaultValue)
            is Int -> prefs.getInt(key, defaultValue)
            is Long -> prefs.getLong(key, defaultValue)
            is Float -> prefs.getFloat(key, defaultValue)
            is Boolean -> prefs.getBoolean(key, defaultValue)
            else -> throw RuntimeException("Unsupported type.")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        prefs.edit().run {
            when (value) {
                // Writing null removes the key, so the next read returns the default; apply()
                // saves the edit asynchronously.
                null -> remove(key)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                else -> throw RuntimeException("Unsupported type.")
            }
        }.apply()
    }

}
