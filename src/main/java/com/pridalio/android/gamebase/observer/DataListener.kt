package com.pridalio.android.gamebase.observer

/**
 * Receives the data GamebaseCore hands its listeners, such as the result of initialize().
 */
interface DataListener {
    /**
     * data is nullable and untyped, so a receiver must check its type before use.
     */
    fun onDataReceived(data: Any?)
}
