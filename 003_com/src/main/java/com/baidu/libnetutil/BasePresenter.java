/*
 * Marker interface with no methods for presenter types.
 */
package com.baidu.libnetutil;

public interface BasePresenter {}
