package com.baidu.rootv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.baidu.rootv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normalrelease";
  public static final int VERSION_CODE = 4314;
  public static final String VERSION_NAME = "3.11.3";
  public static final String MESSAGE = "I am the base apk";
  public static final String PLATFORM = "all";
  public static final String CLIENTVERSION = "1.0.0";
}
