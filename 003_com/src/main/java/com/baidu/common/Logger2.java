package com.baidu.common;

/**
 * The logger under the name that its callers in this package use; see com.baidu.common.LogUtil.
 */
public final class Logger2 extends com.baidu.common.LogUtil {

    private Logger2() {
    }
}
