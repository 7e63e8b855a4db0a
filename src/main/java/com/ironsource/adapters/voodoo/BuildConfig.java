package com.ironsource.adapters.voodoo;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.ironsource.adapters.voodoo";
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "5.9.0";
  public static final String BUILD_TYPE = "release";
  public static final String GitHash = "86a0cd4";
}
