/*
 * Pure string builders with no state. makePrefix's output is the prefix that makeMessage puts
 * before a message.
 */
package com.pridalio.android.gamebase.plugin.common;

/**
 * Names and message forms shared by the engine plug-in classes.
 */
public class GamebasePluginUtil {
    public static final String tag = "GamebasePlugin";

    public static String makeDomain(String className) {
        return "com.pridalio.android.gamebase.plugin." + className;
    }

    public static String makePrefix(String className) {
        // For "Auth" this gives "[Auth] ", and the trailing space separates the name from the
        // message.
        return "[" + className + "] ";
    }

    public static String makeMessage(String prefix, String message) {
        return prefix + message;
    }
}
