package com.teltafen.nnect;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.teltafen.nnect";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.061";
  public static final int VERSION_CODE = 40;
}
