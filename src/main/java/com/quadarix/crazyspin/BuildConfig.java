package com.quadarix.crazyspin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quadarix.crazyspin";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2017700;
  public static final String VERSION_NAME = "2.1.77.0";
}
