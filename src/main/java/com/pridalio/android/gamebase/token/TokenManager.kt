package com.pridalio.android.gamebase.token

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * The Gamebase server's side of mapping IdP accounts to the logged-in user. Each call answers with
 * the user's AuthToken holding the new mapping list. Callbacks run on the main thread.
 */
interface TokenManager {
    fun addMapping(userId: String, accessToken: String?, configuration: AuthProviderConfiguration, credentials: ProviderCredentials, callback: TokenCallback)

    fun addMappingForcibly(userId: String, accessToken: String?, forcingMappingKey: String, configuration: AuthProviderConfiguration, credentials: ProviderCredentials, callback: TokenCallback)

    /**
     * The ticket carries the forcing key and the IdP code, so no provider credentials are needed.
     */
    fun addMappingWithTicket(userId: String, accessToken: String?, ticket: ForcingMappingTicket, callback: TokenCallback)

    /**
     * Every parameter is nullable here, unlike the add calls' userId; providerName is sent as the
     * idPCode.
     */
    fun removeMapping(providerName: String?, userId: String?, accessToken: String?, callback: TokenRemoveCallback)

    interface TokenCallback {
        fun onSuccess(authToken: AuthToken)
        // authToken is nullable, but TokenManagerImpl always passes null.
        fun onFailure(authToken: AuthToken?, exception: GamebaseException)
    }

    interface TokenRemoveCallback {
        fun onSuccess(authToken: AuthToken)
        fun onFailure(authToken: AuthToken?, exception: GamebaseException)
    }
}
