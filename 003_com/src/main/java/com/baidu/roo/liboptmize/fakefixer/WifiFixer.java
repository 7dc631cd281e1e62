/*
 * Adds nothing to FakeFixer, so its work only calls finish.
 */
package com.baidu.roo.liboptmize.fakefixer;

public class WifiFixer extends FakeFixer {
}
