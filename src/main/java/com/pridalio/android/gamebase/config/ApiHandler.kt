/*
 * Holds the gateway connection for its whole lifetime and the configuration and report it is given
 * afterwards.
 */
package com.pridalio.android.gamebase.config

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseWebSocket

/**
 * The game-API module of a run: the run's gateway connection, configuration and report.
 */
class ApiHandler(private val webSocket: GamebaseWebSocket) {
    private var configuration: GamebaseConfiguration? = null
    private var internalReport: GamebaseInternalReport? = null

    fun setConfiguration(configuration: GamebaseConfiguration) {
        this.configuration = configuration
    }

    fun setInternalReport(internalReport: GamebaseInternalReport?) {
        this.internalReport = internalReport
    }

    fun release() {
        configuration = null
        // Only the configuration and report are dropped; the web socket passed to the constructor
        // stays held.
        internalReport = null
    }
}
