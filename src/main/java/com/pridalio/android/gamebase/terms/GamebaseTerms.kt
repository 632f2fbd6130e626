package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.component.ComponentBase
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * The terms module of a run. It starts from the terms the user last saw, kept in the preferences
 * (sequence -1 and nulls when none).
 */
class GamebaseTerms(
    private val webSocket: GamebaseWebSocket,
    private val termsSequence: Int,
    private val termsVersion: String?,
    private val termsUpdatePayload: String?
) : ComponentBase() {
    /**
     * Logs the stored terms sequence and version; -1 and null mean the user has seen no terms yet.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        Logger.d("GamebaseTerms", "onLaunchingInfoUpdate(terms sequence: $termsSequence, version: $termsVersion)")
    }
}
