/*
 * A read-write delegate that caches one value in memory in front of a storage delegate: the first
 * read loads from storage, later reads use the cache, and writes update both.
 */
package com.baidu.antispam.common

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class PersistProperty<T>(
    private val storage: PropertyDelegate<T>
) : ReadWriteProperty<Any?, T> {

    protected var cachedValue: T? = null

    protected fun loadFromStorage(): T {
        // Storage receives this delegate and its own cache property, not the caller's owner and
        // property.
        return storage.getValue(this, ::cachedValue)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // A null cache, whether never loaded or holding a stored null, causes a storage read each
        // time.
        return cachedValue ?: loadFromStorage().also {
            cachedValue = it
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Writing a value equal to the cached one skips the storage write.
        if (cachedValue != value) {
            cachedValue = value
            storage.setValue(this, ::cachedValue, value)
        }
    }

}
