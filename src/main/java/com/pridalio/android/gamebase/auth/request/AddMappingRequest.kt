/*
 * Builds the gateway "addMapping" request, which carries a userId, IdP info and device info, in
 * two forms. In one form the forcing flag defaults to false. The other form adds a
 * forcingMappingKey, and its flag defaults to true.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.core.Validate

internal class AddMappingRequest: GatewayRequest {
    constructor(
            userId: String,
            accessToken: String?,
            isForcing: Boolean = false,
            authProviderConfiguration: AuthProviderConfiguration,
            authProviderCredential: ProviderCredentials,
            serverApiVersion: String,
            appId: String
    ) : super(
            apiId = "addMapping",
            accessToken = accessToken,
            serverApiVersion = serverApiVersion,
            appId = appId
    ) {
        // userId is checked before any parameter or payload is put.
        Validate.checkNotBlank(userId, "userId")

        putParameter("userId", userId)
        putParameter("forcing", isForcing)
        putPayload("idPInfo", buildIdPInfo(authProviderConfiguration, authProviderCredential))
        putPayload("member", getDeviceInfo())
    }

    /**
     * A call that names forcingMappingKey selects this constructor, and isForcing can still be
     * passed as false explicitly.
     */
    constructor(
            userId: String,
            accessToken: String?,
            isForcing: Boolean = true,
            forcingMappingKey: String,
            authProviderConfiguration: AuthProviderConfiguration,
            authProviderCredential: ProviderCredentials,
            serverApiVersion: String,
            appId: String
    ) : super(
            apiId = "addMapping",
            accessToken = accessToken,
            serverApiVersion = serverApiVersion,
            appId = appId
    ) {
        Validate.checkNotBlank(userId, "userId")

        putParameter("userId", userId)
        putParameter("forcing", isForcing)
        // The key is sent next to the forcing flag, whatever value that flag has.
        putParameter("forcingMappingKey", forcingMappingKey)
        putPayload("idPInfo", buildIdPInfo(authProviderConfiguration, authProviderCredential))
        putPayload("member", getDeviceInfo())
    }
}
