package com.belbelor.tanjiquan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belbelor.tanjiquan";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK_PLACEHOLDER";
  public static final String UTSVersion = "31354344344236";
  public static final int VERSION_CODE = 247;
  public static final String VERSION_NAME = "1.2.8";
}
