package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.launching.data.LaunchingStatus

/**
 * Keeps the result of the current launching and the callers waiting for it. Each caller gets the
 * result once: at once when it is known, otherwise when it arrives. reset() forgets the result, so
 * callers added afterwards wait for the next launching.
 */
class LaunchListener {
    private var result: Pair<LaunchingStatus?, GamebaseException?>? = null
    private val waiting = ArrayList<(LaunchingStatus?, GamebaseException?) -> Unit>()

    fun add(listener: (LaunchingStatus?, GamebaseException?) -> Unit) {
        // The result is checked and the listener queued under one lock. A listener added while a
        // result arrives is either queued before the list is drained, or it sees the stored
        // result. It is never called twice and never missed.
        val known = synchronized(this) {
            result.also { if (it == null) waiting.add(listener) }
        }
        if (known != null) {
            // The listener runs outside the lock, so its code can't hold up other threads that add
            // listeners or deliver results.
            listener(known.first, known.second)
        }
    }

    fun onLaunchingResult(status: LaunchingStatus?, e: GamebaseException?) {
        val listeners = synchronized(this) {
            result = Pair(status, e)
            // The waiting list is copied and emptied under the lock, then run outside it, so each
            // queued listener is called exactly once.
            waiting.toList().also { waiting.clear() }
        }
        listeners.forEach { it(status, e) }
    }

    @Synchronized
    fun reset() {
        // Listeners already waiting stay queued; they get the next result.
        result = null
    }
}
