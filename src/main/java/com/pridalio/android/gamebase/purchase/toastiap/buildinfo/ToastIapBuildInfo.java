/*
 * Build constants for the toastiap purchase module: release build type, debugging off, package
 * name and SDK version.
 */
package com.pridalio.android.gamebase.purchase.toastiap.buildinfo;

public final class ToastIapBuildInfo {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.purchase.toastiap";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "2.67.0";
}
