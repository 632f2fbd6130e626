/*
 * Build constants for this authentication module: a release build with debugging off and version
 * name 2.67.0.
 */
package com.pridalio.android.gamebase.auth.google.config;

public final class GoogleBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.auth.google";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.67.0";
}
