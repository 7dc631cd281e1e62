/*
 * Builds a query string with null parts left empty. For example, ("a", null, "c", 5) gives
 * ?pid=a&ver=&ch=c&cmdid=5, and a negative trigger omits cmdid.
 */
package com.baidu.reportlib.util;

public final class UrlBuilder {

    public static String buildQuery(String appId, String appKey, String variant, int trigger) {
        String a = appId == null ? "" : appId;
        String k = appKey == null ? "" : appKey;
        String v = variant == null ? "" : variant;
        String q = "?pid=" + a + "&ver=" + k + "&ch=" + v;
        if (trigger >= 0) {
            q = q + "&cmdid=" + trigger;
        }
        return q;
    }
}
