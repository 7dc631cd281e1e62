/*
 * Constants: a log tag string and a debug switch fixed at true.
 */
package com.baidu.libavp.core;

public class FeatureConfig {
    public static final String TAG = "avpsdk";
    public static final boolean DEBUG = true;
}
