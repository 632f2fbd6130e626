/*
 * Passes one launching result to each registered LaunchListener, which keeps it for its own later
 * callers.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands each launching result to every launch listener added to it.
 */
class ListenerHub {
    /**
     * Being a set, it delivers only once to a listener added twice. Copy-on-write lets the loop
     * run while another thread adds a listener.
     */
    private val launchListeners = CopyOnWriteArraySet<LaunchListener>()

    fun add(listener: LaunchListener) {
        launchListeners.add(listener)
    }

    fun onLaunchingResult(status: LaunchingStatus?, e: GamebaseException?) {
        launchListeners.forEach { it.onLaunchingResult(status, e) }
    }
}
