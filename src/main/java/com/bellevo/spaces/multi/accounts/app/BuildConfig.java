package com.bellevo.spaces.multi.accounts.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bellevo.spaces.multi.accounts.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defa";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.11";
}
