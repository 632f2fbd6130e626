/*
 * Builds the gateway "transferAccountWithIdPLogin" request with a null access token, sending IdP
 * info, device info and an account map.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials

internal class TransferAccountWithIdPLoginRequest(
        accountId: String?,
        accountPassword: String?,
        providerConfiguration: AuthProviderConfiguration,
        providerCredential: ProviderCredentials,
        serverApiVersion: String,
        appId: String
) : GatewayRequest(
        apiId = "transferAccountWithIdPLogin",
        accessToken = null,
        serverApiVersion = serverApiVersion,
        appId = appId
) {
    init {
        putPayload("idPInfo", buildIdPInfo(providerConfiguration, providerCredential))
        putPayload("member", getDeviceInfo())
        // accountId and accountPassword are put into the map even when null, unlike the optional
        // fields of buildIdPInfo, which are dropped when empty.
        putPayload("account", hashMapOf<String, Any?>("accountId" to accountId, "accountPassword" to accountPassword))
    }
}
