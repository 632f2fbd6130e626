/*
 * Sends a heartbeat request over the shared gateway socket on the executor's fixed-rate schedule,
 * from start() until stop(). Each send uses the current access token, server API version and app
 * id. Failures are logged and passed to the optional internal report. release() stops the schedule
 * and drops the report.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.config.TaskExecutor
import com.pridalio.android.gamebase.error.newResponseError
import java.util.concurrent.ScheduledFuture

/**
 * While started, tells the gateway server every two minutes that the user's session is alive. A
 * failed heartbeat is logged and reported; the next one is sent all the same.
 */
class GamebaseHeartbeat(private val webSocket: GamebaseWebSocket, private val taskExecutor: TaskExecutor) {
    private var task: ScheduledFuture<*>? = null

    @Volatile
    private var internalReport: GamebaseInternalReport? = null

    fun setInternalReport(internalReport: GamebaseInternalReport?) {
        this.internalReport = internalReport
    }

    /**
     * Starting a started heartbeat changes nothing.
     */
    @Synchronized
    fun start() {
        // stop() holds the same lock, and this null check keeps a second start() from scheduling a
        // second task.
        if (task == null) {
            task = taskExecutor.scheduleAtFixedRate(INTERVAL_MILLIS) { send() }
        }
    }

    @Synchronized
    fun stop() {
        // cancel(false) lets a send that is already running finish; a stopped heartbeat can be
        // started again.
        task?.cancel(false)
        task = null
    }

    fun release() {
        stop()
        internalReport = null
    }

    private fun send() {
        val systemInfo = GamebaseSystemInfo.getInstance()
        val request = GatewayRequest(API_ID, GamebaseAuthImpl.getInstance().getAccessToken(), systemInfo.serverApiVersion, systemInfo.appId ?: "")
        request.putParameter("userId", Gamebase.getUserID())
        webSocket.request(request) { _, message, e ->
            val error = e ?: message?.takeIf { !it.isSuccess() }?.let { newResponseError(it, DOMAIN, API_ID) }
            // A transport error comes first; otherwise a reply that is not a success becomes a
            // response error. A null message with no error passes as success.
            if (error != null) {
                Logger.w(TAG, "Heartbeat failed: $error")
                internalReport?.reportFunc("GamebaseHeartbeat.send()", "Heartbeat failed", error)
            }
        }
    }

    private companion object {
        const val TAG = "GamebaseHeartbeat"
        const val DOMAIN = "com.pridalio.android.gamebase.GamebaseHeartbeat"
        const val API_ID = "heartbeat"
        const val INTERVAL_MILLIS = 120_000L
    }
}
