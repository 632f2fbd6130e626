/*
 * Sends the three withdrawal calls to the gateway over the given web socket. Each call is a user
 * request built from its API id, the user id, the access token, the server API version and the app
 * id, and each passes the same domain. withdraw and cancelTemporaryWithdrawal pass only the error
 * on to the callback, while requestTemporaryWithdrawal also turns the reply body into data.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.login.parse
import com.pridalio.android.gamebase.login.requestGateway
import com.pridalio.android.gamebase.login.userRequest

/**
 * "withdraw", "requestTemporaryWithdrawal" (answered with a TemporaryWithdrawalInfo) and
 * "cancelTemporaryWithdrawal", each with the parameter userId.
 */
internal class WithdrawalManagerImpl(
        private val webSocket: GamebaseWebSocket,
        private val serverApiVersion: String,
        private val appId: String) : Withdrawable, TemporaryWithdrawable {

    override fun withdraw(userId: String?, accessToken: String?, callback: GamebaseCallback) {
        webSocket.requestGateway(userRequest("withdraw", userId, accessToken, serverApiVersion, appId), DOMAIN) { _, error ->
            callback.onCallback(error)
        }
    }

    override fun requestTemporaryWithdrawal(userId: String?, accessToken: String?, callback: GamebaseDataCallback<TemporaryWithdrawalInfo>) {
        val request = userRequest("requestTemporaryWithdrawal", userId, accessToken, serverApiVersion, appId)
        // On an error the body is not parsed, and the callback gets null data with the error.
        // Otherwise it gets the parsed TemporaryWithdrawalInfo and a null error.
        webSocket.requestGateway(request, DOMAIN) { body, error ->
            callback.onCallback(if (error == null) body.parse(TemporaryWithdrawalInfo::class.java) else null, error)
        }
    }

    override fun cancelTemporaryWithdrawal(userId: String?, accessToken: String?, callback: GamebaseCallback) {
        webSocket.requestGateway(userRequest("cancelTemporaryWithdrawal", userId, accessToken, serverApiVersion, appId), DOMAIN) { _, error ->
            callback.onCallback(error)
        }
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawal"
    }
}
