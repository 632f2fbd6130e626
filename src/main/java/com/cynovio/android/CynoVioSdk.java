/*
 * Keeps SDK-wide values in static fields that every thread shares. The Unity core actions set and
 * read these values, and PushLog and UnityLog check the debug flag before each debug message.
 */
package com.cynovio.android;

import java.util.List;

/**
 * The platform SDK's process-wide settings: the user id, the debug mode and the optional policies.
 */
public final class CynoVioSdk {
    /**
     * getSdkVersion returns this constant, and InitializeCoreAction sends it to the Unity side.
     */
    private static final String SDK_VERSION = "1.0.0";

    /**
     * volatile makes a write from one thread visible to later reads on other threads. Until set,
     * each field is null or false.
     */
    private static volatile String userId;
    private static volatile boolean debugMode;
    /**
     * The setter stores the caller's list object itself, not a copy.
     */
    private static volatile List<String> optionalPolicies;

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        CynoVioSdk.userId = userId;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        CynoVioSdk.debugMode = debugMode;
    }

    public static List<String> getOptionalPolicies() {
        return optionalPolicies;
    }

    public static void setOptionalPolicies(List<String> optionalPolicies) {
        CynoVioSdk.optionalPolicies = optionalPolicies;
    }
}
