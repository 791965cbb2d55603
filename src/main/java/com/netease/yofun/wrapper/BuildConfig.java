package com.netease.yofun.wrapper;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.netease.yofun.wrapper";
  public static final boolean DEBUG = false;
  public static final boolean BUILD_FOR_QA = false;
  public static final String BUILD_TYPE = "release";
  public static final boolean BUILD_WITH_TEST_SERVER = false;
  public static final String channelKey = "mumu";
  public static final String channelVerson = "3.2.50";
}
