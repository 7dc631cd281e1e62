package com.baidu.common.log;

/**
 * The logger under the name that its callers in this package use; see com.baidu.common.LogUtil.
 */
public final class LogUtil extends com.baidu.common.LogUtil {

    private LogUtil() {
    }
}
