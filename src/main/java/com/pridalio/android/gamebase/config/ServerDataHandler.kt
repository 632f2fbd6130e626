package com.pridalio.android.gamebase.config

import com.pridalio.android.gamebase.GamebaseWebSocket

/**
 * The module of a run that holds the server data side of the run's gateway connection.
 */
class ServerDataHandler(private val webSocket: GamebaseWebSocket)
