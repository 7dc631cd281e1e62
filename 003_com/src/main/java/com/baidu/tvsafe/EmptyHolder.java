/*
 * Declares a package-private class with no members or behaviour.
 */
package com.baidu.tvsafe;

class EmptyHolder {
}
