package com.briladex.mypet.aligames;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.briladex.mypet.aligames";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.01";
  public static final int VERSION_CODE = 501;
}
