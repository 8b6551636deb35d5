package com.fentadex.nutrifi.sugar365;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fentadex.nutrifi.sugar365";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BETA_flavor";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "";
}
