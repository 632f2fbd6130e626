/*
 * Build constants for the toastpush module: release build type, debugging off, package name, SDK
 * version.
 */
package com.pridalio.android.gamebase.push.toastpush.buildinfo;

public final class ToastPushBuildInfo {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.push";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "2.67.0";
}
