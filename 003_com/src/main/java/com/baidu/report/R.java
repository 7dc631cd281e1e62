package com.baidu.report;

/**
 * Automatically generated - do not modify!
 */
public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int app_name = 2131427373;
  }
}
