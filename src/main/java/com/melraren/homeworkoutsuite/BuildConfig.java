package com.melraren.homeworkoutsuite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "example.fitnessmaker.fiveMinFatLoss";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fatLoss";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "3.2.1";
}
