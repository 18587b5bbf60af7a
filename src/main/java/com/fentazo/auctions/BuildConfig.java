package com.fentazo.auctions;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fentazo.auctions.sampletenant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sampletenant";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "";
  // Fields from default config.
  public static final String ENV = "PROD";
  public static final boolean EXTRA_LOGGING = false;
  public static final boolean DEVELOPER_MODE = false;
  public static final String CI_BUILD_NUMBER = "null";
  // Fields from product flavor.
  public static final String PRODUCT_FLAVOR = "sampletenant";
}
