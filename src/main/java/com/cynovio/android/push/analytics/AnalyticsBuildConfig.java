/*
 * Holds compile-time build constants for the analytics package: package name, debug flag, build
 * type and version name.
 */
package com.cynovio.android.push.analytics;

/**
 * 빌드 정보
 */
public final class AnalyticsBuildConfig {
    public static final String PACKAGE_NAME = "com.cynovio.android.push.analytics";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.9.3";
}
