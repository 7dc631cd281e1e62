package com.baidu.antispam.common;

/**
 * Marker type that fixes the first type parameter of kotlin.properties.ReadWriteProperty to Object.
 */
public interface PropertyDelegate<T> extends kotlin.properties.ReadWriteProperty<Object, T> {
}
