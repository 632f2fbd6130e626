/*
 * Connects the game base's AuthProvider contract to Facebook Login. `initialize` takes the app id
 * and client token from the console configuration or the manifest meta-data, sets up the Facebook
 * SDK and login behavior, and registers one login callback on a new CallbackManager. `login`
 * stores the caller's callback and then either refreshes an existing token or opens Facebook's
 * login UI. The activity result must be passed to `onActivityResult`, which hands it to the
 * CallbackManager and so to the registered success, cancel or error handlers. A success runs a
 * Graph "me" request before the pending callback receives the credential and profile. `initialize`
 * must run before `login`, because `mProviderName` and the callback registration are set up there.
 */
package com.pridalio.android.gamebase.auth.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.getMetaDataValue
import com.pridalio.android.gamebase.auth.facebook.config.FacebookBuildConfig
import com.pridalio.android.gamebase.auth.facebook.config.FacebookProfile
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.core.ParameterVerifier
import com.pridalio.android.gamebase.reportFuncWithPayload
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "AuthFacebook"
private const val DOMAIN = "com.pridalio.android.gamebase.auth.facebook.AuthFacebook"

class AuthFacebook : AuthProvider {
    /**
     * Stays null when setup succeeds and holds the first failure otherwise; `getInitializeResult`
     * returns it unchanged.
     */
    private var initError: GamebaseException? = null
    /**
     * Set only after both `initialize` arguments pass their null checks, so reading it before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mProviderName: String
    private var permissions: List<String>? = null
    private var callbackManager: CallbackManager? = null
    /**
     * The callback of the login now in progress. Each completion path calls it at most once and
     * then clears it, so later results are dropped.
     */
    private var loginCallback: AuthProvider.LoginCallback? = null
    /**
     * Filled when the profile request succeeds and cleared by `logout` and `withdraw`.
     */
    private var credential: ProviderCredentials? = null
    private var profile: FacebookProfile? = null

    override fun getProfile(): AuthProviderProfile? {
        return profile
    }

    override fun getProviderName(): String {
        return mProviderName
    }

    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
        Logger.d(TAG, "initialize()")

        // An early return here leaves `callbackManager` null, so `onActivityResult` passes nothing
        // on and no login result can arrive.
        if (applicationContext == null) {
            initError = ParameterVerifier.createNullException("applicationContext")
            return
        }

        if (authProviderConfiguration == null) {
            initError = ParameterVerifier.createNullException("authProviderConfiguration")
            return
        }

        val facebookSdkVersion = FacebookSdk.getSdkVersion()
        Logger.d(TAG, "Auth Facebook Adapter Version: ${getAdapterVersion()}")
        Logger.d(TAG, "Facebook SDK Version: $facebookSdkVersion")

        mProviderName = authProviderConfiguration.getProviderName()
        permissions = null
        FacebookSdk.setIsDebugEnabled(authProviderConfiguration.isDebugMode())

        val additionalInfo = authProviderConfiguration.getAdditionalInfo()
        // This runs before the SDK setup, so the permission list is logged even when that setup
        // fails.
        permissions = parsePermissions(additionalInfo)
        Logger.i(TAG, "providerName: $mProviderName")
        Logger.i(TAG, "permission: $permissions")
        initError = initializeFacebookSdk(applicationContext, authProviderConfiguration)
        // When setup fails, no CallbackManager is created and no login callback is registered.
        if (initError != null) {
            return
        }

        // The flag may arrive as a Boolean or a String. A non-Boolean value makes the first cast
        // throw, and the String cast is tried next, where "TRUE" also turns on WEB_ONLY. A null
        // value fails the Boolean cast, passes the String cast, and compares as false. Any other
        // type is ignored silently.
        if (additionalInfo.containsKey("enforce_app2web")) {
            try {
                val enforceApp2web = additionalInfo["enforce_app2web"] as Boolean
                Logger.d(TAG, "enforce_app2web : $enforceApp2web")
                if (enforceApp2web) {
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
                }
            } catch (e: Exception) {
                try {
                    val enforceApp2web = additionalInfo["enforce_app2web"] as String?
                    Logger.d(TAG, "enforce_app2web : $enforceApp2web")
                    if (enforceApp2web.equals("true", true)) {
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
                    }
                } catch (e: Exception) {

                }
            }
        }

        // The same manager object is kept for `onActivityResult` and registered with the
        // LoginManager singleton, so both ends share it.
        val manager = CallbackManager.Factory.create()
        callbackManager = manager

        registerLoginCallback(manager)
    }

    override fun getInitializeResult(): GamebaseException? {
        return initError
    }

    private fun initializeFacebookSdk(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration): GamebaseException? {
        // Choose client id from console or manifest meta-data
        val clientIdFromConsole = authProviderConfiguration.getClientId()
        // Only the first element of the returned pair is used, as a nullable String.
        val clientIdFromMetaData = getMetaDataValue(applicationContext, "com.facebook.sdk.ApplicationId", null, false).first as String?
        val clientId = chooseClientId(clientIdFromConsole, clientIdFromMetaData)

        // Choose client token from console or manifest meta-data
        val consoleAdditionalInfo = authProviderConfiguration.getAdditionalInfo()
        val clientTokenFromMetaData = getMetaDataValue(applicationContext, "com.facebook.sdk.ClientToken", null, false).first as String?
        val clientToken = chooseClientToken(consoleAdditionalInfo, clientTokenFromMetaData)

        var error: GamebaseException? = null

        try {
            // Without an app id from either source, error 3999 is reported, returned, and the SDK
            // is never initialized.
            if (clientId == null) {
                error = GamebaseError.newError(DOMAIN, 3999)
                reportFuncWithPayload("${TAG}.initializeFacebookSdk", "clientId == null", error)
                return error
            }

            Logger.v(TAG, "Facebook clientId: $clientId")
            FacebookSdk.setApplicationId(clientId)
            // A client token is applied only when it is non-empty, so an empty console value with
            // no meta-data sets no token.
            if (clientToken != null && clientToken.isNotEmpty()) {
                Logger.v(TAG, "Facebook clientToken is set.")
                FacebookSdk.setClientToken(clientToken)
            }

            FacebookSdk.sdkInitialize(applicationContext)
        } catch (exception: Exception) {
            error = GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", exception)
        } catch (throwable: Error) {
            error = GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", throwable)
        }

        return error
    }

    /**
     * The console value wins unless it is null or empty. For example, console "" and meta-data
     * "123" give "123", while console "456" gives "456" whatever the meta-data holds.
     */
    fun chooseClientId(clientIdFromConsole: String?, clientIdFromMetaData: String?): String? {
        return if (clientIdFromConsole == null || clientIdFromConsole.isEmpty()) {
            clientIdFromMetaData
        } else {
            clientIdFromConsole
        }
    }

    /**
     * Uses the same rule as the client id: an absent, null or empty `facebook_client_token` falls
     * back to the manifest value.
     */
    fun chooseClientToken(consoleAdditionalInfo: Map<String, Any?>, clientTokenFromMetaData: String?): String? {
        val consoleClientToken = if (consoleAdditionalInfo.containsKey("facebook_client_token")) {
            consoleAdditionalInfo["facebook_client_token"] as String?
        } else {
            null
        }
        return if (consoleClientToken == null || consoleClientToken.isEmpty()) {
            clientTokenFromMetaData
        } else {
            consoleClientToken
        }
    }

    /**
     * Every Facebook login outcome for this manager is routed to one of the three handlers below.
     */
    private fun registerLoginCallback(callbackManager: CallbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val accessToken = result.accessToken
                notifyLoginSuccess(accessToken)
            }

            override fun onCancel() {
                onLoginCanceled()
            }

            override fun onError(error: FacebookException) {
                notifyLoginError(error)
            }
        })
    }

    /**
     * Called both from the login result and from a token refresh, and the refresh may pass a null
     * token.
     */
    private fun notifyLoginSuccess(accessToken: AccessToken?) {
        Logger.d(TAG, "Facebook login success.")

        val token = accessToken?.token
        val userId = accessToken?.userId
        Logger.v(TAG, "Facebook token received: ${token != null}")
        Logger.v(TAG, "Facebook userId: $userId")
        requestProfile(accessToken) { response: GraphResponse?, exception: FacebookException? ->
            if (exception == null) {
                Logger.d(TAG, "Request profile successful")

                val jsonProfile = response?.jsonObject

                // The credential is built even when the response carries no JSON. In that case the
                // profile field is not reassigned here.
                credential = ProviderCredentials(mProviderName, token, null)
                if (jsonProfile != null) {
                    try {
                        profile = FacebookProfile(jsonProfile)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
                // Deliver the credential and profile to the pending login callback
                loginCallback?.let { callback ->
                    callback.onComplete(credential, profile)
                    // Cleared so that a second result cannot complete the same login again.
                    loginCallback = null
                }

            } else {
                Logger.d(TAG, "Request profile error: $exception")
                notifyLoginError(exception)
            }
        }
    }

    private fun requestProfile(accessToken: AccessToken?, callback: (response: GraphResponse?, exception: FacebookException?) -> Unit) {
        Logger.d(TAG, "Request profile.")

        // The parsed JSON that the SDK passes in is not forwarded. The caller reads
        // `response.jsonObject` instead.
        val request = GraphRequest.newMeRequest(accessToken) { jsonProfile, response ->
            invokeProfileCallback(callback, jsonProfile, response)
        }

        val parameter = Bundle()
        // The Graph "me" request returns only these fields.
        parameter.putString("fields", "id, name, email, gender, birthday")
        request.parameters = parameter
        request.executeAsync()
    }

    private fun invokeProfileCallback(
        callback: (response: GraphResponse?, exception: FacebookException?) -> Unit,
        jsonProfile: JSONObject?,
        response: GraphResponse?) {
        Logger.v(TAG, "Request profile completed($response)")

        // An error is found only through the response's error, so a null response counts as
        // success and yields a null profile JSON.
        val exception=response?.error?.exception
        callback(response, exception)
    }

    private fun notifyLoginError(exception: FacebookException) {
        Logger.e(TAG, "Facebook login error.", exception)

        loginCallback?.let { callback ->
            callback.onComplete(GamebaseError.newError(DOMAIN, 3009, exception))
            loginCallback = null
        }
    }

    private fun onLoginCanceled() {
        Logger.d(TAG, "Facebook login canceled.")

        loginCallback?.let { callback ->
            callback.onComplete(null as Intent?)
            loginCallback = null
        }
    }

    // region Authentication
    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "Facebook login.")
        Logger.d(TAG, "additionalInfo:$authProviderConfiguration")
        // Permissions are parsed again from the merged info on every login, so values given at
        // login time can differ from those seen at initialize.
        val mergedInfo = authProviderConfiguration.getMergedInfoPreferAdditional()
        val loginPermissions = parsePermissions(mergedInfo)
        permissions = loginPermissions
        // The callback is stored before login starts, because the results arrive asynchronously
        // and look it up through this field.
        loginCallback = callback
        startLogin(activity, loginPermissions)
    }

    /**
     * The defaults are public_profile and email. A `facebook_permission` list replaces them
     * completely and keeps only its String entries. For example, ["email", 5, "user_friends"]
     * becomes ["email", "user_friends"], and an empty list asks for no permissions. A value that
     * is not a list leaves the defaults.
     */
    private fun parsePermissions(additionalInfo: Map<String, Any?>?): List<String> {
        val result = listOf("public_profile", "email")
        if (additionalInfo == null) {
            return result
        }

        val permissionsObject = additionalInfo["facebook_permission"]
        if (permissionsObject is List<*>) {
            val permissions = mutableListOf<String>()

            for (o in permissionsObject) {
                if (o is String) {
                    permissions.add(o)
                }
            }
            return permissions
        }
        return result
    }

    private fun startLogin(activity: Activity, permissions: List<String>) {
        // A cached token is refreshed first, and a successful refresh skips the login UI. A failed
        // refresh falls back to interactive login with the same permissions.
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshed(accessToken: AccessToken?) {
                    Logger.d(TAG, "OnTokenRefreshed($accessToken)")
                    notifyLoginSuccess(accessToken)
                }

                override fun OnTokenRefreshFailed(exception: FacebookException?) {
                    Logger.d(TAG, "OnTokenRefreshFailed: ${exception?.message}")
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
                }
            })
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
        }
    }

    override fun logout(
        activity: Activity?,
        callback: AuthProvider.LogoutCallback?) {
        // Logout and withdraw both clear the Facebook session and the cached credential and
        // profile, then call back synchronously.
        LoginManager.getInstance().logOut()
        this.credential = null
        profile = null
        callback?.onLogout()
    }

    override fun withdraw(
        activity: Activity,
        callback: AuthProvider.WithdrawCallback?) {
        LoginManager.getInstance().logOut()
        this.credential = null
        profile = null
        callback?.onWithdraw()
    }

    override fun getAccessToken(): String? {
        // Reads the SDK's current token, not the `credential` field, so the value reflects the
        // SDK's state after any refresh.
        val accessToken = AccessToken.getCurrentAccessToken()
        return accessToken?.token
    }

    override fun getUserId(): String? {
        val accessToken = AccessToken.getCurrentAccessToken()
        return accessToken?.userId
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, (${data?.toString()}))")

        // Results that arrive when no login is pending are not forwarded, for example after a
        // login has already completed.
        if (loginCallback == null) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }

        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
    // endregion

    override fun isSupported(): Boolean {
        return true
    }

    override fun getAdapterVersion(): String {
        // This version string comes from the module's build configuration and is also logged
        // during `initialize`.
        return FacebookBuildConfig.VERSION_NAME
    }
}
