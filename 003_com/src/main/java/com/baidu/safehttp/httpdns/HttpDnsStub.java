/*
 * Empty package-private class with no fields or methods.
 */
package com.baidu.safehttp.httpdns;

class HttpDnsStub {

}
