// Stand-in for Google Play services' Task: the already finished result of a local call (a result, a failure or a cancellation); listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;
    private final boolean canceled;

    private Task(TResult result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null, false);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception, false);
    }

    public static <TResult> Task<TResult> forCanceled() {
        return new Task<>(null, null, true);
    }

    public boolean isSuccessful() {
        return !canceled && exception == null;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Throws for a task that did not succeed, as the SDK does.
     */
    public TResult getResult() {
        if (canceled) {
            // IllegalStateException here, where the SDK throws CancellationException, and
            // RuntimeExecutionException for a failure.
            throw new IllegalStateException("Task is cancelled");
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
