package com.lanvedor.saiya.and.fr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanvedor.saiya.and.fr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DragonBall_A2";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.0.7";
}
