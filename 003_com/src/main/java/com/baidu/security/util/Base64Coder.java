/*
 * Shared coder state: output buffer and op, bytes written so far.
 */
package com.baidu.security.util;

abstract class Base64Coder {
    public byte[] output;
    public int op;
}
