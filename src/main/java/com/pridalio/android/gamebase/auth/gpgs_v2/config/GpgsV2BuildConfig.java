/*
 * Build constants for this authentication module: a release build with debugging off and version
 * name 2.67.0.
 */
package com.pridalio.android.gamebase.auth.gpgs_v2.config;

public final class GpgsV2BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.auth.gpgs_v2";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.67.0";
}
