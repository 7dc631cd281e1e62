package com.baidu.roosdk.utils;

/**
 * The toast helper under the name that the cast SDK uses; see com.baidu.common.ToastUtils.
 */
public final class ToastUtils extends com.baidu.common.ToastUtils {

    private ToastUtils() {
    }
}
