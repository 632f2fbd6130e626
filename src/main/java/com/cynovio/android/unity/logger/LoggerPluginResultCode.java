/*
 * Result codes of the logger plug-in; getCode() gives each code's number.
 */
package com.cynovio.android.unity.logger;

public enum LoggerPluginResultCode {
    NOT_INITIALIZE(101);

    private final int code;

    LoggerPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
