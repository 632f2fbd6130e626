/*
 * Implements a Google Play Games Services v2 login for the AuthProvider interface. initialize
 * checks its inputs and records any problem in initError instead of throwing, then stores
 * providerName and clientId. login initializes the Play Games SDK and checks whether the player is
 * already authenticated, running an interactive sign-in if not. It then requests a server auth
 * code for clientId, wraps it in ProviderCredentials, loads the current player into a
 * GpgsPlayerProfile, and hands both to the callback. login needs a successful initialize first,
 * because reading the lateinit clientId or providerName before assignment throws.
 */
package com.pridalio.android.gamebase.auth.gpgs_v2

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.auth.google.config.AdapterVersion
import com.pridalio.android.gamebase.auth.gpgs_v2.config.GpgsPlayerProfile
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.core.ParameterVerifier

/**
 * Google (GPGS v2) - Google Play Game Services v2에서 제공하는 API를 이용하는 인증 확장 모듈
 */
class AuthGpgsV2 : AuthProvider {

    /**
     * Both are lateinit and are set only by initialize, and clientId is set only when the
     * configuration supplies a non-empty value.
     */
    private lateinit var providerName: String
    private lateinit var clientId: String
    /**
     * Set only after server-side access succeeds, and never cleared by logout or withdraw.
     */
    private var credential: ProviderCredentials? = null
    /**
     * Holds the last loaded player, and stays null when the player load fails or returns invalid
     * data.
     */
    private var profile: GpgsPlayerProfile? = null
    /**
     * Callers read this through getInitializeResult, since initialize reports failures here
     * instead of throwing.
     */
    private var initError: GamebaseException? = null

    override fun getAdapterVersion(): String {
        return AdapterVersion.VERSION
    }

    override fun isPriorityAuth(): Boolean {
        return true
    }

    override fun getProfile(): AuthProviderProfile? {
        return profile
    }

    override fun getProviderName(): String {
        return providerName
    }

    override fun getUserId(): String? {
        return profile?.getUserId()
    }

    override fun getInitializeResult() : GamebaseException? {
        return initError
    }

    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
        Logger.d(TAG, "initialize()")
        // Resets the field so that a repeated initialize does not keep reporting an earlier
        // failure.
        initError = null

        if (applicationContext == null) {
            initError = ParameterVerifier.createNullException("applicationContext")
            return
        }

        if (authProviderConfiguration == null) {
            initError = ParameterVerifier.createNullException("authProviderConfiguration")
            return
        }

        // The value is only logged and has no other effect on initialization.
        val playServicesVersion = applicationContext.resources.getInteger(R.integer.google_play_services_version)
        // adapterVersion resolves to getAdapterVersion() through Kotlin's property syntax for
        // Java-style getters.
        Logger.d(TAG, "Auth GPGS V2 Adapter Version: $adapterVersion")
        Logger.d(TAG, "Google Play Service Version: $playServicesVersion")

        // This is assigned before the clientId check, so an empty clientId leaves providerName set
        // while clientId stays uninitialized.
        providerName = authProviderConfiguration.providerName
        // The local shadows the field, and after the isNullOrEmpty check it smart-casts to a
        // non-null String for the assignment below.
        val clientId = authProviderConfiguration.clientId
        if (clientId.isNullOrEmpty()) {
            initError = ParameterVerifier.createEmptyException("clientId")
            return
        }
        Logger.v(TAG, "clientId: $clientId")
        this.clientId = clientId
    }

    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "login()")

        // Initialize the PGS SDK before use it
        PlayGamesSdk.initialize(activity)

        // Access the new Google Play game services Games sign-in client
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)

        // Check if the user has already signed in previously
        Logger.v(TAG, "GamesSignInClient.isAuthenticated()")
        // A failed task and an unauthenticated result both go to the interactive signIn, and only
        // a successful authenticated check skips it.
        gamesSignInClient.isAuthenticated().addOnCompleteListener { task ->

            if (task.isSuccessful && task.result.isAuthenticated) {
                Logger.v(TAG, "GamesSignInClient.isAuthenticated().isAuthenticated : true")

                requestServerSideAccess(activity, gamesSignInClient, callback)
            } else {
                Logger.v(TAG, "GamesSignInClient.isAuthenticated().isAuthenticated : false")
                signIn(activity, gamesSignInClient, callback)
            }
        }
    }

    /**
     * Only invokes the callback; no Play Games sign-out is made, and profile and credential keep
     * their values.
     */
    override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
        logoutCallback?.onLogout()
    }

    override fun withdraw(activity: Activity, withdrawCallback: AuthProvider.WithdrawCallback?) {
        withdrawCallback?.onWithdraw()
    }

    /**
     * No access token is kept; the login result is the server auth code held in credential.
     */
    override fun getAccessToken(): String? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Do nothing.
    }

    private fun signIn(activity: Activity, gamesSignInClient: GamesSignInClient, callback: AuthProvider.LoginCallback?) {
        Logger.v(TAG, "GamesSignInClient.signIn()")
        gamesSignInClient.signIn().addOnCompleteListener { task ->
            if (task.isSuccessful && task.result.isAuthenticated) {
                Logger.v(TAG, "GamesSignInClient.signIn() : succeeded")

                requestServerSideAccess(activity, gamesSignInClient, callback)
            } else if (task.isCanceled) {
                Logger.d(TAG, "GamesSignInClient.signIn() : canceled")
                // The cast picks the Intent? overload of onComplete, which keeps the call apart
                // from the single-argument error overload used for failures.
                callback?.onComplete(null as Intent?)
            } else {
                Logger.w(TAG, "GamesSignInClient.signIn() : failed")
                // Sign-in failures and server-access failures share code 3009 under DOMAIN,
                // wrapping task.exception.
                val error = GamebaseError.newError(DOMAIN, 3009, task.exception)

                callback?.onComplete(error)
            }
        }
    }

    private fun requestServerSideAccess(activity: Activity, gamesSignInClient: GamesSignInClient, callback: AuthProvider.LoginCallback?) {
        Logger.v(TAG, "GamesSignInClient.requestServerSideAccess")
        // The true argument requests a refresh token, and on success task.result is the server
        // auth code that becomes the credential.
        gamesSignInClient.requestServerSideAccess(clientId, true).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Logger.d(TAG, "GamesSignInClient.requestServerSideAccess() : succeeded")

                // The credential is stored before the player load, so it is already set even if
                // the profile load then fails.
                credential = ProviderCredentials(providerName, task.result)

                // If you've already obtained the player ID, you can use that value to get the player info
                // instead of calling the PlayersClient.getCurrentPlayer() method.
                loadCurrentPlayer(activity) { gpgsPlayerProfile ->
                    profile = gpgsPlayerProfile
                    // The callback receives the credential even when gpgsPlayerProfile is null, so
                    // a failed player load still completes login, with no profile.
                    callback?.onComplete(credential, gpgsPlayerProfile)
                }
            } else if (task.isCanceled) {
                Logger.d(TAG, "GamesSignInClient.requestServerSideAccess() : canceled")
                callback?.onComplete(null as Intent?)
            } else {
                val error = GamebaseError.newError(DOMAIN, 3009, task.exception)
                Logger.w(TAG, "GamesSignInClient.requestServerSideAccess() failed : $error")

                callback?.onComplete(error)
            }
        }
    }

    private fun loadCurrentPlayer(activity: Activity, callback: (GpgsPlayerProfile?) -> Unit) {
        PlayGames.getPlayersClient(activity).currentPlayer.addOnCompleteListener { task ->
            var gpgsPlayerProfile: GpgsPlayerProfile? = null
            // If the task fails or the data is not valid, the profile stays null and the callback
            // below still runs.
            if (task.isSuccessful && task.result.isDataValid) {
                gpgsPlayerProfile = GpgsPlayerProfile().apply {
                    playerId = task.result.playerId
                    title = task.result.title
                    displayName = task.result.displayName
                    hasHiResImage = task.result.hasHiResImage()
                    hiResImageUri = task.result.hiResImageUri.toString()
                    hasIconImage = task.result.hasIconImage()
                    iconImageUri = task.result.iconImageUri.toString()
                    currentPlayerInfo = task.result.currentPlayerInfo.toString()
                    levelInfo = task.result.levelInfo.toString()
                    relationshipInfo = task.result.relationshipInfo.toString()
                    retrievedTimestamp = task.result.retrievedTimestamp
                    bannerImageLandscapeUri = task.result.bannerImageLandscapeUri.toString()
                    bannerImagePortraitUri = task.result.bannerImagePortraitUri.toString()

                    // userId 값으로 playerId 값을 사용한다.
                    userId = task.result.playerId
                }

                Logger.v(TAG, "GPGS Profile : $gpgsPlayerProfile")
            }
            // The callback runs exactly once per completed task, with either a filled profile or
            // null.
            callback(gpgsPlayerProfile)
        }
    }

    /**
     * TAG labels log lines, and DOMAIN is the error domain for every GamebaseError this class
     * creates.
     */
    companion object {
        private const val TAG = "AuthGpgsv2"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.gpgs_v2.AuthGpgsv2"
    }
}
