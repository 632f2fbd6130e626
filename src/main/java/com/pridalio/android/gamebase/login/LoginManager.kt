package com.pridalio.android.gamebase.login

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * The Gamebase server's side of a login. Callbacks run on the main thread.
 */
interface LoginManager {
    /**
     * Logs in with the credentials an IdP gave.
     */
    fun login(configuration: AuthProviderConfiguration, credentials: ProviderCredentials, callback: IdpLoginCallback)

    /**
     * Logs in again with a Gamebase access token from an earlier login.
     */
    fun loginForLastLoggedIn(
            providerName: String,
            gamebaseAccessToken: String?,
            accessToken: String,
            subCode: String?,
            additionalParams: Map<String, Any?>?,
            callback: LastLoggedInCallback)

    interface IdpLoginCallback {
        // The token is read from the server's reply body.
        fun onSuccess(authToken: AuthToken)
        // authToken may be null; LoginManagerImpl always passes null here.
        fun onFailure(authToken: AuthToken?, exception: GamebaseException)
    }

    /**
     * Unlike IdpLoginCallback, a failure here tells the caller whether to drop the stored token
     * and the last provider.
     */
    interface LastLoggedInCallback {
        fun onSuccess(authToken: AuthToken)

        /**
         * The two flags are set when the server refused the token, which then is of no more use.
         */
        fun onFailure(authToken: AuthToken?, exception: GamebaseException, shouldClearAuthToken: Boolean, shouldResetLastLoggedInProvider: Boolean)
    }
}
