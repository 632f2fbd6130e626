/*
 * resultCode values for NativeMessage: SUCCESS by default, INVALID_PARAMETER from
 * invalidParameter, NOT_FOUND_ACTION from dispatch.
 */
package com.cynovio.android.unity.core;

public enum CommonPluginResultCode {
    SUCCESS(0),
    INVALID_PARAMETER(1),
    NOT_FOUND_ACTION(2);

    private final int code;

    CommonPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
