package com.synera;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "site.shophost.example";
  public static final String BUILD_TYPE = "release";
  public static final boolean ENABLE_DEBUG = false;
  public static final String HOST_ADDRESS = "https://shop-host.example/";
  public static final String MIDLE_URL = "wp-json/appsite/v1/";
  public static final String TOPIC_NAME = "shop-host.example";
  public static final String TOPIC_NAME2 = "shop-host.example";
  public static final int VERSION_CODE = 13338;
  public static final String VERSION_NAME = "3.4";
}
