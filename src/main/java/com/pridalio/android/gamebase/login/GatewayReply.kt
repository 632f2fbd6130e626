package com.pridalio.android.gamebase.login

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.error.newResponseError
import com.pridalio.android.gamebase.util.runCallback
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import org.json.JSONObject

/**
 * Sends a gateway request and hands the reply on the main thread to [onReply]: the reply's body
 * (the whole frame) and null on success; on a failed reply the body and an error with the server's
 * result code, which carries each top-level field of the body (e.g. "ban",
 * "forcingMappingTicket") as a JSON extra; with no reply, a null body and the socket's error.
 */
internal fun GamebaseWebSocket.requestGateway(
        request: WebSocketRequest,
        domain: String,
        onReply: (body: JSONObject?, error: GamebaseException?) -> Unit) {
    request(request) { _, message, error ->
        val failure: GamebaseException? = when {
            error != null -> error
            // No message and no error still counts as a failure, never as a success.
            message == null -> GamebaseError.newErrorWithAppendMessage(domain, 3999, "response null")
            // The header is not copied. An object or array field goes in as its JSON text.
            !message.isSuccess() -> newResponseError(message, domain, request.apiId)?.also { e ->
                message.getBody().keys().forEach { key ->
                    if (key != "header") e.putExtra(key, message.getBody().get(key).toString())
                }
            }
            else -> null
        }
        // The body is handed on on failure too, so callers can tell a server refusal from a reply
        // that never came.
        runCallback { onReply(message?.getBody(), failure) }
    }
}

/**
 * A request about the logged-in user: the parameter userId, sent with the user's access token.
 */
internal fun userRequest(apiId: String, userId: String?, accessToken: String?, serverApiVersion: String, appId: String) =
        GatewayRequest(apiId, accessToken, serverApiVersion, appId).apply { putParameter("userId", userId) }

/**
 * Reads a reply body into its data class; fields the class lacks (such as "header") are skipped.
 */
internal fun <T> JSONObject?.parse(cls: Class<T>): T = ValueObject.fromJson(toString(), cls)
