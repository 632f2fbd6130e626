/*
 * Holds the SDK version string as one constant, the same value as the build config's VERSION_NAME.
 */
package com.pridalio.android.gamebase.config;

/**
 * Version information.
 */
public class VersionInfo {
    public static final String VERSION = "2.67.0";
}
