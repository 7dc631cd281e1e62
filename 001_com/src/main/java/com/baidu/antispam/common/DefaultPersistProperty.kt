/*
 * Extends the cached persisted property so that a value equal to the default is never trusted as
 * cached.
 */
package com.baidu.antispam.common

import kotlin.reflect.KProperty

class DefaultPersistProperty<T>(
    persistStorage: PropertyDelegate<T>,
    private val defaultValue: T
) : PersistProperty<T>(persistStorage) {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // While the cache holds the default, storage is read again, so a value stored later
        // elsewhere is picked up on the next read.
        if (defaultValue == cachedValue) {
            return loadFromStorage().also {
                cachedValue = it
            }
        }
        return super.getValue(thisRef, property)
    }

}
