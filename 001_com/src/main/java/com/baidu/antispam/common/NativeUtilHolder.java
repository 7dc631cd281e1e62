/*
 * Keeps one NativeUtil, created during class initialization, so the native library loads when this
 * class is first used.
 */
package com.baidu.antispam.common;

public final class NativeUtilHolder {

    public static final NativeUtilHolder INSTANCE = new NativeUtilHolder();

    private NativeUtilHolder() {

    }

    private static final NativeUtil nativeUtil = new NativeUtil();

    public static NativeUtil getNativeUtil() {
        return nativeUtil;
    }
}
