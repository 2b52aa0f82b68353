package com.example;

public final class BuildConfig {
  // The version code and name
  public static final int VERSION_CODE = 5;

  public static final String VERSION_NAME = "1.4";

  public static final String APPLICATION_ID = "live.valos.radio";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;
}
