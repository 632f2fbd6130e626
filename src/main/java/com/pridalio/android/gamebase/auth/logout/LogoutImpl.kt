/*
 * Sends a logout request over the Gamebase WebSocket and suspends until LogoutResultListener
 * resumes with the outcome: null on success, an exception otherwise.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.request.LogoutRequest
import kotlin.coroutines.suspendCoroutine

internal class LogoutImpl(
        private val mGamebaseWebSocket: GamebaseWebSocket,
        private val serverApiVersion: String,
        private val appId: String) : Logoutable {

    override suspend fun logout(userId: String, accessToken: String): GamebaseException? {
        Logger.d("AuthLogout", "requestLogout()")
        val request = LogoutRequest(
                userId,
                accessToken,
                serverApiVersion,
                appId
        )
        // The coroutine stays suspended until the listener calls resume, so if the socket never
        // invokes the callback, this call never returns.
        return suspendCoroutine { cont ->
            val listener = LogoutResultListener(cont)
            mGamebaseWebSocket.request(request, listener)
        }
    }
}
