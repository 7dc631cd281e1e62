/*
 * Exposes two native string getters; each constructor call loads the antispam library first.
 */
package com.baidu.antispam.common;

public final class NativeUtil {

    public final native String systemInfo();

    public final native String cpu();

    public NativeUtil() {
        System.loadLibrary("antispam");
    }
}
