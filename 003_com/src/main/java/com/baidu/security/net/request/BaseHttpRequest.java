package com.baidu.security.net.request;

import com.baidu.security.engine.cloud.algorithm.impl.CloudInfo5KeysMgr;

/**
 * Base of the signed server requests. The timestamp is taken once, when the request is made, so
 * the query and the signature always carry the same one.
 */
public abstract class BaseHttpRequest {

    private final long timestamp = System.currentTimeMillis() / 1000;

    /**
     * App key of the query string.
     */
    public String getAppKey() {
        return CloudInfo5KeysMgr.getInstance().cecGetAvpKey();
    }

    /**
     * Request time in seconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Signature of the query string, from {@link #computeSign()}.
     */
    public String getSign() {
        return computeSign();
    }

    /**
     * Computes the signature over the request's own fields.
     */
    public abstract String computeSign();
}
