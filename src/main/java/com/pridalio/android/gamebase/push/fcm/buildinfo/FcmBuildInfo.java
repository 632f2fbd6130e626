/*
 * Build constants for the FCM push module: release build type, debugging off, package name, SDK
 * version.
 */
package com.pridalio.android.gamebase.push.fcm.buildinfo;

public final class FcmBuildInfo {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.push.fcm";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "2.67.0";
}
