/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.baidu.otasdk.ota;

class OtaPlaceholder{
}
