package com.pridalio.android.gamebase.config

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseWebSocket

/**
 * The game-API module of a run: the run's gateway connection, configuration and report.
 */
class ApiHandler(val webSocket: GamebaseWebSocket) {
    var configuration: GamebaseConfiguration? = null
        private set
    var internalReport: GamebaseInternalReport? = null
        private set

    fun setConfiguration(configuration: GamebaseConfiguration) {
        this.configuration = configuration
    }

    fun setInternalReport(internalReport: GamebaseInternalReport?) {
        this.internalReport = internalReport
    }

    fun release() {
        configuration = null
        internalReport = null
    }
}
