package com.pridalio.android.gamebase.error

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.websocket.WebSocketMessage

/** The code an IdP login cancelled by the user gives. */
private const val USER_CANCELED = 3001

/** The code a failure inside an IdP's own SDK is wrapped in. */
private const val EXTERNAL_LIBRARY_ERROR = 3009

/**
 * A null exception is never a cancel.
 */
fun isUserCanceled(gbException: GamebaseException?): Boolean = gbException?.code == USER_CANCELED

/**
 * A null exception gives false.
 */
fun isExternalLibraryError(gbException: GamebaseException?): Boolean = gbException?.code == EXTERNAL_LIBRARY_ERROR

/**
 * The error of a gateway reply that says it failed: the server's result code and message.
 */
fun newResponseError(response: WebSocketMessage, domain: String, apiName: String): GamebaseException =
    GamebaseError.newErrorWithAppendMessage(domain, response.getResultCode(), "$apiName failed: ${response.getResultMessage()}")
