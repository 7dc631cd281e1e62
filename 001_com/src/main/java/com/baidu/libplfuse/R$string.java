/*
 * Holds one generated integer resource identifier, for the application name.
 */
package com.baidu.libplfuse;

public final class R$string {
    public static final int app_name = 0x7f050000;

    private R$string() {
    }
}
