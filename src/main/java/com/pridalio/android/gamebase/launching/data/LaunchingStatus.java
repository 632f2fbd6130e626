package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The launching status the server gives the app: a code (2xx lets the game run) and its message.
 */
public class LaunchingStatus extends ValueObject {
    /**
     * An absent code stays 0, which is outside the 2xx range.
     */
    public int code;
    public String message;
}
