/*
 * Every call builds a gateway request and hands it to send, which passes the reply to the caller's
 * callback. On success that is the body parsed as an AuthToken; on failure it is null with the
 * gateway's error. The class holds no state beyond the server API version and app id it stamps on
 * each request.
 */
package com.pridalio.android.gamebase.token

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.AddMappingRequest
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.login.parse
import com.pridalio.android.gamebase.login.requestGateway
import com.pridalio.android.gamebase.login.userRequest
import com.pridalio.android.gamebase.websocket.WebSocketRequest

/**
 * "addMapping" (forcing false, or true with a forcingMappingKey; with a ticket the idPInfo holds
 * only the ticket's idPCode) and "removeMapping" (parameters userId and idPCode).
 */
internal class TokenManagerImpl(
        private val webSocket: GamebaseWebSocket,
        private val serverApiVersion: String,
        private val appId: String) : TokenManager {

    /**
     * Forcing is false here. AddMappingRequest packs the provider configuration and credentials,
     * as it does in addMappingForcibly.
     */
    override fun addMapping(userId: String, accessToken: String?, configuration: AuthProviderConfiguration, credentials: ProviderCredentials, callback: TokenManager.TokenCallback) {
        val request = AddMappingRequest(userId, accessToken, false, configuration, credentials, serverApiVersion, appId)
        send(request, callback::onSuccess, callback::onFailure)
    }

    override fun addMappingForcibly(userId: String, accessToken: String?, forcingMappingKey: String, configuration: AuthProviderConfiguration, credentials: ProviderCredentials, callback: TokenManager.TokenCallback) {
        // This is the same request as addMapping, but with forcing true and the given
        // forcingMappingKey.
        val request = AddMappingRequest(userId, accessToken, true, forcingMappingKey, configuration, credentials, serverApiVersion, appId)
        send(request, callback::onSuccess, callback::onFailure)
    }

    override fun addMappingWithTicket(userId: String, accessToken: String?, ticket: ForcingMappingTicket, callback: TokenManager.TokenCallback) {
        // No provider login is needed here: the ticket supplies both the forcing key and the
        // idPCode, and the member payload carries this device's info from GatewayRequest.
        val request = userRequest("addMapping", userId, accessToken, serverApiVersion, appId).apply {
            putParameter("forcing", true)
            putParameter("forcingMappingKey", ticket.forcingMappingKey)
            putPayload("idPInfo", mapOf("idPCode" to ticket.idPCode))
            putPayload("member", GatewayRequest.getDeviceInfo())
        }
        send(request, callback::onSuccess, callback::onFailure)
    }

    override fun removeMapping(providerName: String?, userId: String?, accessToken: String?, callback: TokenManager.TokenRemoveCallback) {
        // The provider name is sent as idPCode; the nullable arguments are passed on to
        // userRequest as they are.
        val request = userRequest("removeMapping", userId, accessToken, serverApiVersion, appId).apply { putParameter("idPCode", providerName) }
        send(request, callback::onSuccess, callback::onFailure)
    }

    /**
     * All four calls share this method; a failure never carries an AuthToken, so onFailure's first
     * argument is always null here.
     */
    private fun send(request: WebSocketRequest, onSuccess: (AuthToken) -> Unit, onFailure: (AuthToken?, GamebaseException) -> Unit) {
        webSocket.requestGateway(request, DOMAIN) { body, error ->
            if (error == null) onSuccess(body.parse(AuthToken::class.java)) else onFailure(null, error)
        }
    }

    companion object {
        /**
         * This domain is passed with every mapping request; the transfer calls use their own
         * domain.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.token.AuthMapping"
    }
}
