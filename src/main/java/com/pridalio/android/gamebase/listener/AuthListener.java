package com.pridalio.android.gamebase.listener;

/**
 * A listener GamebaseAuthImpl keeps; each kind says what it is told.
 */
public interface AuthListener {
}
