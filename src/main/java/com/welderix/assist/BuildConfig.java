package com.welderix.assist;

import com.galteria.util.ALog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welderix.assist";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "1.7.54";
  public static final boolean INTERNAL = false;
  public static final boolean RETAIL = false;
  public static final boolean ALPHA = false;
  public static final ALog.Level LOG_LEVEL = ALog.Level.MUTE;
  public static final int BRAND_ID = 1;
  public static final long LOCATION_UPDATE_INTERVAL = 3600000L;
  public static final long LOCATION_MIN_DISTANCE = 5000L;
}
