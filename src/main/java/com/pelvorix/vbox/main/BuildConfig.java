package com.pelvorix.vbox.main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bellevo.spaces.multi.accounts.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20015;
  public static final String VERSION_NAME = "1.0.0";
}
