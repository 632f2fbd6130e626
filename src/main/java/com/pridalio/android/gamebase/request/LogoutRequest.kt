package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * Ends the user's Gamebase session on the server: the access token goes as the header, the user id
 * as a parameter.
 */
internal class LogoutRequest(
        userId: String,
        accessToken: String,
        serverApiVersion: String,
        appId: String
) : GatewayRequest(
        apiId = "logout",
        accessToken = accessToken,
        serverApiVersion = serverApiVersion,
        appId = appId
) {
    /**
     * Only userId is added here; the token, API version and app id go through GatewayRequest's
     * constructor.
     */
    init {
        putParameter("userId", userId)
    }
}
