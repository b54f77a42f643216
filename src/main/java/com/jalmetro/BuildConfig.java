package com.jalmetro;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.jalmetro";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "jalmetro";
  public static final int VERSION_CODE = 201;
  public static final String VERSION_NAME = "2.0.1";
  public static final boolean LEO_DEBUG = true;
  public static final String APP_URL = "http://api.carshop.example/api";
}
