/*
 * The three account calls build a user request and go through send, which parses a successful body
 * as a TransferAccountInfo. The IdP login builds its own request and parses an AuthToken instead.
 * On failure every path hands the callback null with the gateway's error, and all of them pass one
 * transfer domain.
 */
package com.pridalio.android.gamebase.transfer

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.login.parse
import com.pridalio.android.gamebase.login.requestGateway
import com.pridalio.android.gamebase.login.userRequest
import com.pridalio.android.gamebase.websocket.WebSocketRequest

/**
 * "queryTransferAccount", "issueTransferAccount" and "renewTransferAccount" (parameter userId; the
 * renewal's payload holds accountId and accountPassword, both absent for an automatic one) are
 * answered with a TransferAccountInfo; "transferAccountWithIdPLogin" with an AuthToken.
 */
internal class TransferManagerImpl(
        private val webSocket: GamebaseWebSocket,
        private val serverApiVersion: String,
        private val appId: String) : TransferManager {

    override fun askTransferAccount(userId: String?, accessToken: String?, callback: TransferManager.AskTransferCallback) {
        // The ask call maps to the query API and carries nothing beyond the user request.
        send(userRequest("queryTransferAccount", userId, accessToken, serverApiVersion, appId), callback::onSuccess, callback::onFailure)
    }

    override fun requestTransferAccount(userId: String?, accessToken: String?, callback: TransferManager.RequestTransferCallback) {
        // Issuing has the same shape; only the API id differs.
        send(userRequest("issueTransferAccount", userId, accessToken, serverApiVersion, appId), callback::onSuccess, callback::onFailure)
    }

    override fun renewTransferAccount(userId: String?, accessToken: String?, configuration: TransferAccountRenewConfiguration, callback: TransferManager.RenewTransferCallback) {
        val request = userRequest("renewTransferAccount", userId, accessToken, serverApiVersion, appId).apply {
            // Only non-null fields are put: with accountId null and accountPassword set, the
            // payload holds accountPassword alone.
            configuration.accountId?.let { putPayload("accountId", it) }
            configuration.accountPassword?.let { putPayload("accountPassword", it) }
        }
        send(request, callback::onSuccess, callback::onFailure)
    }

    override fun transferAccountWithIdPLogin(accountId: String, accountPassword: String, configuration: AuthProviderConfiguration, credentials: ProviderCredentials, callback: TransferManager.TransferLoginCallback) {
        // No user id or access token goes with this request. TransferAccountWithIdPLoginRequest
        // packs the transfer account's id and password with the IdP configuration and credentials.
        val request = TransferAccountWithIdPLoginRequest(accountId, accountPassword, configuration, credentials, serverApiVersion, appId)
        // This reply is not routed through send, whose parse type is TransferAccountInfo.
        webSocket.requestGateway(request, DOMAIN) { body, error ->
            if (error == null) callback.onSuccess(body.parse(AuthToken::class.java)) else callback.onFailure(null, error)
        }
    }

    private fun send(request: WebSocketRequest, onSuccess: (TransferAccountInfo) -> Unit, onFailure: (TransferAccountInfo?, GamebaseException) -> Unit) {
        // The error alone decides the branch; a successful body is parsed with no check of its
        // own.
        webSocket.requestGateway(request, DOMAIN) { body, error ->
            if (error == null) onSuccess(body.parse(TransferAccountInfo::class.java)) else onFailure(null, error)
        }
    }

    companion object {
        /**
         * This differs from TokenManagerImpl's domain, so the two managers' requests carry
         * separate domains.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.transfer.AuthTransfer"
    }
}
