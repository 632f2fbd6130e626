package com.cynovio.android.push.api;

import com.cynovio.android.push.CynoVioPushException;

/**
 * Receives the result of a {@link PushApiClient} call: either the result or the failure.
 */
public interface ResultCallback<T> {
    void onResult(T result);

    /**
     * Called with the failure instead of the result overload.
     */
    void onResult(CynoVioPushException error);
}
