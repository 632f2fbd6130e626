package com.pridalio.android.gamebase.errorreport;

/**
 * An error that a check found, with where it was found.
 */
public class ErrorEvent {
    /**
     * Both fields are final; the event does not change after it is made.
     */
    public final String source;
    public final Throwable error;

    public ErrorEvent(String source, Throwable error) {
        this.source = source;
        this.error = error;
    }
}
