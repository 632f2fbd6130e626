package com.pridalio.android.gamebase.login

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials

/**
 * "idPLogin" sends the IdP's credentials; "tokenLogin" sends the last Gamebase access token as the
 * idPInfo's accessToken (and the one in memory, if any, as the request's token). Both are answered
 * with an AuthToken.
 */
internal class LoginManagerImpl(
        private val webSocket: GamebaseWebSocket,
        private val serverApiVersion: String,
        private val appId: String) : LoginManager {

    /**
     * There is no retry. A server refusal and a missing reply reach onFailure alike, and the body
     * is dropped.
     */
    override fun login(configuration: AuthProviderConfiguration, credentials: ProviderCredentials, callback: LoginManager.IdpLoginCallback) {
        val request = IdPLoginRequest(configuration, credentials, serverApiVersion, appId)
        // Any error, from the server or from the socket, fails the login the same way.
        webSocket.requestGateway(request, DOMAIN) { body, error ->
            if (error == null) callback.onSuccess(body.parse(AuthToken::class.java)) else callback.onFailure(null, error)
        }
    }

    override fun loginForLastLoggedIn(
            providerName: String,
            gamebaseAccessToken: String?,
            accessToken: String,
            subCode: String?,
            additionalParams: Map<String, Any?>?,
            callback: LoginManager.LastLoggedInCallback) {
        val request = GatewayRequest("tokenLogin", gamebaseAccessToken, serverApiVersion, appId).apply {
            putPayload("idPInfo", GatewayRequest.buildAuthParams(providerName, accessToken, subCode, additionalParams))
            // The device info goes along under "member" in the same request.
            putPayload("member", GatewayRequest.getDeviceInfo())
        }
        webSocket.requestGateway(request, DOMAIN) { body, error ->
            // A body with an error is the server's refusal; without one the request never got an answer.
            if (error == null) callback.onSuccess(body.parse(AuthToken::class.java)) else callback.onFailure(null, error, body != null, body != null)
        }
    }

    companion object {
        /**
         * Used only for errors made here, for no reply or a refused reply. Socket errors keep
         * their own domain.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.login.AuthLogin"
    }
}
