package com.quanora.kepler;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quanora.kepler";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 400;
  public static final String VERSION_NAME = "4.0.0";
  public static final String BUILD_TIME = "2017-08-28";
  public static final String COMMIT_ID = "ee5655942aab60eba2b4bd2980f5007496fe5538";
}
