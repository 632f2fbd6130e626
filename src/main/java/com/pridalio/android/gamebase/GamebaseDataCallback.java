package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The result of an asynchronous call: the data, or the error that kept it from coming.
 */
public interface GamebaseDataCallback<T> {
    /**
     * Check the exception first; the data may be absent when it is set.
     */
    void onCallback(T data, GamebaseException exception);
}
