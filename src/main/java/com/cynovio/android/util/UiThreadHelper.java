package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadHelper {
    private UiThreadHelper() {
    }

    /**
     * Posts the runnable to the main (UI) thread's queue.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Always queued, even on the main thread, so the runnable runs after the current task
        // ends.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Whether the calling thread is the main (UI) thread.
     */
    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
