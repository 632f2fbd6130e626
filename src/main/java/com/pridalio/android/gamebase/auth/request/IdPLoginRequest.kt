/*
 * Builds the gateway "idPLogin" request with a null access token. In init, right after the base
 * constructor, it puts the IdP credentials from buildIdPInfo and a snapshot of device info into
 * the payload.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials

internal class IdPLoginRequest(
        providerConfiguration: AuthProviderConfiguration,
        providerCredential: ProviderCredentials,
        serverApiVersion: String,
        appId: String
) : GatewayRequest(
        apiId = "idPLogin",
        accessToken = null,
        serverApiVersion = serverApiVersion,
        appId = appId
) {
    init {
        putPayload("idPInfo", buildIdPInfo(providerConfiguration, providerCredential))
        putPayload("member", getDeviceInfo())
    }
}
