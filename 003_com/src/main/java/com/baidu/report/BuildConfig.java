package com.baidu.report;

/**
 * Automatically generated - do not modify!
 */
public final class BuildConfig {
  // Fields from the variant
  public static final String APPLICATION_ID = "com.baidu.report";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
