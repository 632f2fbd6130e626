package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.component.ComponentBase
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * The customer-service module of a run, on the run's gateway connection.
 */
class GamebaseContact(private val webSocket: GamebaseWebSocket) : ComponentBase() {
    /**
     * Only logs. The status may be null, which logs as "null".
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        Logger.d("GamebaseContact", "onLaunchingInfoUpdate(status: ${launchingInfo.getStatus()?.code})")
    }
}
