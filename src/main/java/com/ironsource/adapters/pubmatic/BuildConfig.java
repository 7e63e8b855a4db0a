package com.ironsource.adapters.pubmatic;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.ironsource.adapters.pubmatic";
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "5.10.0";
  public static final String BUILD_TYPE = "release";
  public static final String GitHash = "b492f96";
}
