package com.baidu.antispam.common;

/**
 * Marker type that fixes the first type parameter of kotlin.d.a_2 to Object.
 */
public interface PropertyDelegate<T> extends kotlin.d.a_2<Object, T> {
}
