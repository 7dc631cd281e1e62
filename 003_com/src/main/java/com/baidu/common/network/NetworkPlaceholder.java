/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.baidu.common.network;

class NetworkPlaceholder {
}
