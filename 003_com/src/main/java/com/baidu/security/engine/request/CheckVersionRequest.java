/*
 * Builds the signed query string for the engine version check that HttpEngine.checkVersion appends
 * to its version URL. The query carries the app key, timestamp and signature from BaseHttpRequest,
 * and computeSign supplies the signature that getSign returns.
 */
package com.baidu.security.engine.request;

import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;
import com.baidu.security.net.request.BaseHttpRequest;
import com.baidu.security.util.LogUtil;

public class CheckVersionRequest extends BaseHttpRequest {

    /**
     * Parameter order is appkey, timestamp, sign; unlike ScanRequest, no version or digest is
     * sent.
     */
    public String buildQueryString() {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append("appkey=").append(getAppKey());
        builder.append("&");
        builder.append("timestamp=").append(getTimestamp());
        builder.append("&");
        builder.append("sign=").append(getSign());
        return builder.toString();
    }

    @Override
    public String computeSign() {
        StringBuilder builder = new StringBuilder();
        // The signed text is just the timestamp, so for timestamp 1000 the input is "1000";
        // appending it to "" turns it into a String.
        builder.append("").append(getTimestamp());
        LogUtil.logNotice("BdeCheckVersionRequest", " BdeCheckVersionRequest before sign, s : " + builder.toString());
        String sign = CloudInfo5KeysMgr.getInstance().cecGetHttpSign(builder.toString());
        LogUtil.logNotice("BdeCheckVersionRequest", "BdeCheckVersionRequest new sign : " + sign);
        return sign;
    }

}
