package com.pridalio.android.gamebase.util

import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs the block on the main thread: at once when called there, otherwise posted to it.
 */
fun runCallback(block: () -> Unit) {
    // Inline on the main thread, so the block runs before runCallback returns.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        mainHandler.post(block)
    }
}
