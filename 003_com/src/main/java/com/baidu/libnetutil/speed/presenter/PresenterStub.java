/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.baidu.libnetutil.speed.presenter;

class PresenterStub {
}
