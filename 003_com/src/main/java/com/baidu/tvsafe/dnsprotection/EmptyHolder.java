package com.baidu.tvsafe.dnsprotection;

/**
 * Package-private class with no fields or methods.
 */
class EmptyHolder {
}
