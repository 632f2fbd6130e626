package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The end of an asynchronous call: the exception is null on success.
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
