package com.pridalio.android.gamebase.ticket

import com.pridalio.android.gamebase.AuthStaticWrapper
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.error.newResponseError
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val DOMAIN = "com.pridalio.android.gamebase.ticket.ShortTermsTicket"

/**
 * Asks the gateway ("issueShortTermTicket", with the logged-in user's access token) for a
 * short-term ticket. The reply carries it as "ticket". The result is the ticket or the error: a
 * transport error, a failed reply, or a reply without a ticket.
 */
internal suspend fun GamebaseWebSocket.requestShortTermsTicket(info: ShortTermsTicketRequestInfo): Pair<String?, GamebaseException?> {
    val systemInfo = GamebaseSystemInfo.getInstance()
    val ticketRequest = GatewayRequest("issueShortTermTicket", AuthStaticWrapper.getAccessToken(), systemInfo.serverApiVersion, systemInfo.appId)
    ticketRequest.putParameter("userId", info.userId)
    ticketRequest.putParameter("purpose", info.purpose)
    ticketRequest.putParameter("expiresIn", info.expiresIn)
    return suspendCoroutine { continuation ->
        request(ticketRequest) { _, message, error ->
            val ticket = message?.body?.optString("ticket").orEmpty()
            continuation.resume(when {
                error != null -> Pair(null, error)
                message == null -> Pair(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "response null"))
                !message.isSuccess -> Pair(null, newResponseError(message, DOMAIN, "requestShortTermsTicket"))
                ticket.isEmpty() -> Pair(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "no ticket in the response"))
                else -> Pair(ticket, null)
            })
        }
    }
}
