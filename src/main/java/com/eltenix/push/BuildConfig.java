package com.eltenix.push;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.eltenix.push";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productionUnity";
  public static final String ENGINE = "Unity";
  public static final String VERSION_NAME = "2.2.2";
  public static final String FLAVOR_default = "production";
  public static final String FLAVOR_platform = "unity";
}
