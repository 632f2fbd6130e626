package com.cynovio.android;

/**
 * The service zone an SDK client talks to; each zone has its own server hosts.
 */
public enum ServiceZone {
    /**
     * Renaming or reordering these constants changes their name() and ordinal() values.
     */
    REAL,
    ALPHA,
    BETA
}
