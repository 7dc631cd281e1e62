/*
 * Builds the signed query for a cloud scan of one file's bytes, which HttpEngine.scan appends to
 * the scan URL while it posts the same bytes as the body. The constructor stores the bytes, their
 * MD5 digest and the engine version. buildQueryString sends them together with the fields from
 * BaseHttpRequest, and computeSign signs the same values.
 */
package com.baidu.security.engine.request;

import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.net.request.BaseHttpRequest;
import com.baidu.security.util.LogUtil;
import com.baidu.security.util.Md5Util;

public class ScanRequest extends BaseHttpRequest {

    private byte[] fileBytes;
    private String md5;
    private String version;

    public ScanRequest(byte[] bytes, String engineVersion) {
        fileBytes = bytes;
        // The digest is computed once here, so changing the array afterwards leaves bytemd5 and
        // the signature for the old content.
        md5 = Md5Util.md5Digest(bytes);
        version = engineVersion;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public String buildQueryString() {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append("appkey=").append(getAppKey());
        builder.append("&");
        builder.append("timestamp=").append(getTimestamp());
        builder.append("&");
        builder.append("bytemd5=").append(md5);
        builder.append("&");
        builder.append("sign=").append(getSign());
        builder.append("&");
        builder.append("v=").append(version);
        builder.append("&");
        // The usfl value here must match the "usfl=7" in computeSign, or the signature no longer
        // covers the sent query.
        builder.append("usfl=7");
        return builder.toString();
    }

    @Override
    public String computeSign() {
        // Fields are joined with no separators and in a different order from the query: with
        // timestamp 1000, digest "ab" and version "1", the signed text is
        // "1000bytemd5=abusfl=7v=1".
        StringBuilder builder = new StringBuilder();
        builder.append(getTimestamp());
        builder.append("bytemd5=").append(md5);
        builder.append("usfl=7");
        builder.append("v=").append(version);
        LogUtil.logNotice("BdeScanRequest", " BdeScanRequest before sign, s : " + builder.toString());
        String sign = CloudInfo5KeysMgr.getInstance().cecGetHttpSign(builder.toString());
        LogUtil.logNotice("BdeScanRequest", "BdeScanRequest new sign : " + sign);
        return sign;
    }
}
