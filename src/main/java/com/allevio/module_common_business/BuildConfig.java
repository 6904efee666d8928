package com.allevio.module_common_business;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.allevio.module_common_business";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kaihei";
  public static final int VERSION_CODE = 128;
  public static final String VERSION_NAME = "1.2.8";
  public static final String APIURL = "https://api.app.example/app/action/";
}
