/*
 * Declares a package-private class with no state or behavior.
 */
package com.baidu.otasdk.bootstrap;

class EmptyHolder {
    EmptyHolder() {
    }
}
