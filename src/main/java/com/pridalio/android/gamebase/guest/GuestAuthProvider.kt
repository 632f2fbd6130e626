package com.pridalio.android.gamebase.guest

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.auth.AuthProviderManager
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.core.ParameterVerifier

/**
 * The guest IdP: the device is the account. Signing in needs no network; the credential is this
 * device's guest identifier. It is part of the SDK, so its version is the SDK's.
 */
internal class GuestAuthProvider : AuthProvider {
    /**
     * Stays "guest" until initialize gets a configuration.
     */
    private var providerName = "guest"
    private var initError: GamebaseException? = null
    private var guestIdentifier: String? = null

    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
        // The name keeps its earlier value and the error is kept for getInitializeResult.
        if (authProviderConfiguration == null) {
            initError = ParameterVerifier.createNullException("authProviderConfiguration")
            return
        }
        providerName = authProviderConfiguration.providerName
        // A later successful initialize clears an earlier failure.
        initError = null
    }

    override fun getInitializeResult(): GamebaseException? = initError

    override fun getAdapterVersion(): String = Gamebase.getSDKVersion()

    override fun getProviderName(): String = providerName

    /**
     * The guest has no IdP profile, and login passes a null profile too.
     */
    override fun getProfile(): AuthProviderProfile? = null

    override fun getUserId(): String? = guestIdentifier

    /**
     * The identifier serves as both user id and token; null before login and after logout or
     * withdraw.
     */
    override fun getAccessToken(): String? = guestIdentifier

    /**
     * A guest holds no IdP session, so a login with the stored Gamebase token is always open to it.
     */
    override fun isLoggedOut(): Boolean = true

    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        // Read again on every login rather than kept from an earlier one.
        val identifier = AuthProviderManager.guestIdentifier
        Logger.d(TAG, "Guest login.")
        guestIdentifier = identifier
        // Always completes at once through the success overload; a guest login never cancels or
        // fails here.
        callback?.onComplete(ProviderCredentials(providerName, identifier, null), null)
    }

    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        // Only the local identifier is dropped; the callback follows directly.
        guestIdentifier = null
        callback?.onLogout()
    }

    override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawCallback?) {
        guestIdentifier = null
        callback?.onWithdraw()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The guest sign-in starts no activity.
    }

    companion object {
        private const val TAG = "GuestAuthProvider"
    }
}
