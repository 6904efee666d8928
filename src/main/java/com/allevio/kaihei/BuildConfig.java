package com.allevio.kaihei;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.allevio.kaihei";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kaihei";
  public static final int VERSION_CODE = 128;
  public static final String VERSION_NAME = "1.2.8";
}
