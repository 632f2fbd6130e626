package com.pridalio.android.gamebase.base;

/**
 * A class or member looked up by reflection could not be loaded or called.
 */
public class ReflectionException extends RuntimeException {
    /**
     * Unchecked, so reflective calls need not declare it; the cause keeps the underlying failure.
     */
    public ReflectionException(String message, Exception cause) {
        super(message, cause);
    }
}
