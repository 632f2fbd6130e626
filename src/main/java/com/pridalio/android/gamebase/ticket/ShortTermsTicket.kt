package com.pridalio.android.gamebase.ticket

import com.pridalio.android.gamebase.AuthStaticWrapper
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.login.requestGateway
import com.pridalio.android.gamebase.login.userRequest
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Passed to requestGateway and used for the missing-ticket error.
 */
private const val DOMAIN = "com.pridalio.android.gamebase.ticket.ShortTermsTicket"

/**
 * Asks the gateway ("issueShortTermTicket", with the logged-in user's access token) for a
 * short-term ticket. The reply carries it as "ticket". The result is the ticket or the error: a
 * transport error, a failed reply, or a reply without a ticket.
 */
internal suspend fun GamebaseWebSocket.requestShortTermsTicket(info: ShortTermsTicketRequestInfo): Pair<String?, GamebaseException?> {
    val systemInfo = GamebaseSystemInfo.getInstance()
    // The access token is read at call time. It is the logged-in user's, so call this after login.
    val ticketRequest = userRequest("issueShortTermTicket", info.userId, AuthStaticWrapper.getAccessToken(), systemInfo.serverApiVersion, systemInfo.appId)
    ticketRequest.putParameter("purpose", info.purpose)
    ticketRequest.putParameter("expiresIn", info.expiresIn)
    // Suspends until the gateway's callback resumes it; each branch resumes exactly once with one
    // Pair.
    return suspendCoroutine { continuation ->
        requestGateway(ticketRequest, DOMAIN) { body, error ->
            val ticket = body?.optString("ticket").orEmpty()
            // A transport error wins over the body. A null body or an absent ticket gives an empty
            // ticket, which is reported as error 3999.
            continuation.resume(when {
                error != null -> Pair(null, error)
                ticket.isEmpty() -> Pair(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "no ticket in the response"))
                else -> Pair(ticket, null)
            })
        }
    }
}
