package com.valrivia.reduce.compresspdf.free;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valrivia.reduce.compresspdf.free";
  public static final String BUILD_TYPE = "release";
  public static final String fbbanner = "YOUR_FB_BANNER_PLACEMENT_ID";
  public static final String fbfull = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.4";
}
