/*
 * Creates, holds and drives the authentication adapters for each IdP code, plus a configuration
 * object for each. initialize must run first: it builds an AuthProviderConfiguration for each IdP
 * entry in the launching data and loads a matching AuthProvider. The manager keeps both in two
 * maps keyed by IdP code. Launching updates later rewrite values inside the configurations already
 * registered. Login, logout, withdraw and activity results look up the provider by code, check
 * that its own initialization succeeded, and hand the work to the adapter. Each adapter reports
 * back through a callback wrapper that turns its outcome into a GamebaseDataCallback or
 * GamebaseCallback call.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.reportVersionMismatched
import com.pridalio.android.gamebase.util.CoroutineLauncher
import com.pridalio.android.gamebase.util.ReflectionUtil
import com.pridalio.android.gamebase.util.StringUtils
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ReflectionException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.core.ErrorChecker
import com.pridalio.android.gamebase.core.ParameterVerifier
import com.pridalio.android.gamebase.core.Validate
import com.pridalio.android.gamebase.authprovider.AuthProviderConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.guest.GuestAuthProvider
import com.pridalio.android.gamebase.listener.LaunchingInfoUpdateListener

import java.util.HashMap

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import org.json.JSONException

/**
 * Class to manage IDP.
 *
 */
internal class AuthProviderManager : LaunchingInfoUpdateListener {
    /**
     * Auth providers by IdP code.
     */
    private val providers = HashMap<String, AuthProvider>()

    /**
     * IdP configuration information list.
     */
    private val providerConfigs = HashMap<String, AuthProviderConfiguration>()

    ///////////////////////////////////////////////////////////////////////////
    // Common Part.
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Update LaunchingInfo.
     *
     * @param launchingInfo launching information.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // A map from IdP code to that IdP's settings, in the same shape that initialize reads from
        // allIdpInfoMap.
        val allIdPInfo = launchingInfo.idpInfo

        // Save to info of all IdP
        updateLaunchingIdpInfo(allIdPInfo)
        // IdP info is stored before the remote settings are converted, so if the conversion
        // throws, the IdP update has already been applied and only the remote settings keep their
        // previous values.
        val forceRemoteSettings = launchingInfo.tcgbForceRemoteSettings

        try {
            val remoteSettings = JsonUtil.toMap(forceRemoteSettings?.toJsonString())

            // Save Remote Settings
            updateRemoteSettings(remoteSettings)
        } catch (e: JSONException) {
            Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.")
        }
    }

    /**
     * Update launching information
     *
     * @param launchingIdPInfo Launching information
     */
    private fun updateLaunchingIdpInfo(launchingIdPInfo: Map<String, Any>) {
        // This only walks IdP codes that initialize already registered, so a code that first
        // appears in later launching data gets no configuration here. A registered code missing
        // from the new data has null stored under LAUNCHING_APP_IDP.
        val providerNames: Set<String> = providerConfigs.keys
        val it = providerNames.iterator()
        while (it.hasNext()) {
            val idPCode = it.next()
            try {
                val providerConfig: AuthProviderConfiguration? = providerConfigs[idPCode]
                // If an entry is not a map, the cast throws and the exception is caught inside the
                // loop. One bad entry is only logged, and the remaining codes are still updated.
                @Suppress("UNCHECKED_CAST")
                val idPConfig = launchingIdPInfo[idPCode] as Map<String, Any>?

                providerConfig?.putValue(AuthProviderConfiguration.LAUNCHING_APP_IDP, idPConfig)
            } catch (e: Exception) {
                Logger.e(TAG, e.toString())
            }
        }
    }

    /**
     * The same remote-settings map object is placed into every registered configuration, not a
     * copy for each IdP.
     */
    private fun updateRemoteSettings(remoteSettings: Map<String, Any>) {
        setLaunchingValue(AuthProviderConfiguration.LAUNCHING_REMOTE_SETTINGS, remoteSettings)
    }

    /**
     * Writes one key and value into every registered configuration; with no configurations
     * registered, it does nothing.
     */
    private fun setLaunchingValue(key: String, value: Any?) {
        val providerNames: Set<String> = providerConfigs.keys
        val it = providerNames.iterator()
        while (it.hasNext()) {
            val idPCode = it.next()
            val providerConfig: AuthProviderConfiguration? = providerConfigs[idPCode]
            providerConfig?.putValue(key, value)
        }
    }

    /**
     * Initialize it. You should call this method before using another methods.
     *
     * @param applicationContext    instance of application context.
     * @param allIdpInfoMap         IdP information of launching response
     * @param remoteSettings        remote settings
     * @param isSandbox             whether the app runs in sandbox
     *
     * @return initialize result. if success return null otherwise return error.
     */
    fun initialize(
        applicationContext: Context?,
        allIdpInfoMap: Map<String, Any?>?,
        remoteSettings: Map<String, Any>?,
        isSandbox: Boolean
    ): GamebaseException? {
        // Returns null, which callers read as success, while registering nothing. Every later
        // login then finds no configuration and fails with error 3202.
        if (allIdpInfoMap == null) {
            Logger.d(TAG, "Launching data does not have IDP information.")
            return null
        }

        val localizedStringContainer = GamebaseSystemInfo.getInstance().gamebaseLanguage.localizedStringContainer

        val launchingInfo = Gamebase.Launching.getLaunchingInformations()

        var gameClientId: String? = null

        try {
            val idPCode = "gbid"
            // The gbid entry's clientId goes into the shared SDK info for every IdP. If the entry
            // is missing or has the wrong type, the exception is swallowed and the value stays
            // null.
            gameClientId = (allIdpInfoMap[idPCode] as Map<String, *>?)?.get("clientId") as String?
        } catch (e: Exception) {
            // Ignore Exception.
        }

        // A single SDK info map is built once and passed to every configuration created in the
        // loop below.
        val sdkInfo: Map<String, *> = createSdkInfo(isSandbox, launchingInfo, gameClientId)

        val providerNames: Set<String> = allIdpInfoMap.keys

        // Create IdP thing and initialize authProvider.
        val it = providerNames.iterator()
        while (it.hasNext()) {
            val idPCode = it.next()

            @Suppress("UNCHECKED_CAST")
            val idPConfig = allIdpInfoMap[idPCode] as Map<String, Any>?
            if (idPConfig == null) {
                // A code whose value is null gets neither a configuration nor a provider.
                continue
            }

            val providerConfig = AuthProviderConfiguration(idPCode, sdkInfo, idPConfig, remoteSettings)
            providerConfig.setLocalizedStringContainer(localizedStringContainer)

            // The configuration is registered before the adapter is loaded, so it remains even if
            // loading fails. In that case login gets past the 3202 check and fails at the provider
            // lookup with 3002 instead.
            providerConfigs[idPCode] = providerConfig

            // Create instance for IdP and initialize it.
            try {
                val authProvider = createAuthProvider(idPCode)
                Logger.v(TAG, "authProvider.initialize($idPCode)")

                authProvider.initialize(applicationContext, providerConfig)

                // The provider is stored only if its initialize call did not throw. A
                // ReflectionException or AbstractMethodError thrown there leaves the code without
                // a provider.
                providers[idPCode] = authProvider

                val adapterVersion = authProvider.adapterVersion
                // The version check ignores case and runs after the provider is stored. On a
                // mismatch, the mismatched provider stays registered, but the method returns at
                // once, so codes later in the map's iteration order get no configuration or
                // provider.
                if (!Gamebase.getSDKVersion().equals(adapterVersion, ignoreCase = true)) {
                    return createVersionMismatchError(idPCode, authProvider)
                }
            } catch (e: ReflectionException) {
                // A missing adapter is not an error for initialize: it is logged, and the loop
                // goes on to the next code.
                Logger.d(TAG, "[$idPCode]: Not found the idp adapter module.")
            } catch (e: AbstractMethodError) {

                // The JVM raises AbstractMethodError when the loaded adapter class has no
                // implementation of a method being called on it. It is logged and skipped like a
                // missing adapter.
                e.printStackTrace()
                Logger.w(TAG, "[$idPCode]: AbstractMethodError : ${e.message}")
            }
        }
        return null
    }

    /**
     * Builds error code 1 in this domain, with a message naming both version values. The same
     * message is logged and passed to reportVersionMismatched before the error is returned.
     */
    private fun createVersionMismatchError(providerName: String, authProvider: AuthProvider): GamebaseException {
        val message = "Gamebase.getSDKVersion(${Gamebase.getSDKVersion()})" +
                " != ${StringUtils.capitalize(providerName)} Provider.getAdapterVersion(${authProvider.adapterVersion})"
        val versionMismatchException = GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            1,
            message
        )
        Logger.w(TAG, message)

        reportVersionMismatched("Check Auth Adapter Version($providerName)", message)
        return versionMismatchException
    }

    private fun createSdkInfo(isSandbox: Boolean, launchingInfo: LaunchingInfo?, gbidClientId: String?): Map<String, Any> {
        return SdkInfoMap(isSandbox, launchingInfo, gbidClientId)
    }

    private fun createAuthProvider(providerName: String): AuthProvider {
        try {
            // The lowercased IdP code forms the package name, e.g. "Google" loads
            // com.pridalio.android.gamebase.auth.google.AuthProviderFactory.
            var classNameIdPCode = providerName.lowercase()
            var initClassName: String

            val authProvider: AuthProvider

            // guest is special!
            if ("guest".equals(providerName, ignoreCase = true)) {
                // Guest login needs no separate adapter module, so it bypasses reflective loading
                // entirely.
                authProvider = GuestAuthProvider()
            } else {
                initClassName = "com.pridalio.android.gamebase.auth.$classNameIdPCode.AuthProviderFactory"

                val classWrapper = ReflectionUtil.loadClass(initClassName)
                val methodWrapper = classWrapper.getMethod("create")

                // The factory's create method is invoked with a null receiver, so it is called
                // without any factory instance.
                val instance = methodWrapper.invoke(null)

                authProvider = instance as AuthProvider
            }

            return authProvider
        } catch (e: Exception) {
            // Every failure, including a factory result that is not an AuthProvider, becomes a
            // ReflectionException, which initialize treats as a missing adapter module.
            throw ReflectionException("Not supported provider($providerName)", e)
        }
    }

    /**
     * Get configuration for IdP.
     *
     * @param providerName IdP code.
     *
     * @return configuration for IdP.
     */
    fun getIdpConfiguration(providerName: String?): AuthProviderConfiguration? {
        Validate.checkNotBlank(providerName, "providerName")

        return providerConfigs[providerName]
    }

    /**
     * Get IDP code list for each token information.
     *
     * @return IDP code list
     */
    val providerNames: Set<String>
        get() = providers.keys

    /**
     * Get an instance of the AuthProvider specified by IdP code.
     *
     * @param providerName idP code.
     *
     * @return an instance of AuthProvider.
     */
    private fun getProvider(providerName: String?): AuthProvider? {
        Validate.checkNotBlank(providerName, "providerName")

        return providers[providerName]
    }

    /**
     * Get Profile information.
     *
     * @param providerName IdP code.
     *
     * @return profile information.
     */
    fun getProfile(providerName: String): AuthProviderProfile? {
        Validate.checkNotBlank(providerName, "providerName")

        val authProvider = getProvider(providerName)
        if (authProvider == null) {
            return null
        }

        return authProvider.getProfile()
    }

    /**
     * Get User-ID.
     *
     * @param providerName IDP code.
     *
     * @return user-id
     */
    fun getUserId(providerName: String): String? {
        Validate.checkNotBlank(providerName, "providerName")

        val authProvider = getProvider(providerName)
        if (authProvider == null) {
            return null
        }

        return authProvider.getUserId()
    }

    /**
     * Get Access-Token.
     *
     * @param providerName IDP code.
     *
     * @return access-token
     */
    fun getAccessToken(providerName: String): String? {
        Validate.checkNotBlank(providerName, "providerName")

        val authProvider = getProvider(providerName)
        if (authProvider == null) {
            return null
        }

        return authProvider.getAccessToken()
    }

    /**
     * Determine the login state.
     *
     * @return return true when the user logged out. otherwise return false.
     */
    fun isLoggedOut(providerName: String?): Boolean {
        // An empty or unregistered code counts as logged out, so callers never get an error from
        // this check.
        if (StringUtils.isEmpty(providerName)) {
            return true
        }

        val authProvider = providers[providerName]

        return if (authProvider == null) {
            true
        } else authProvider.isLoggedOut()
    }

    //---------------------------------------------------------------------------
    // Login
    //---------------------------------------------------------------------------

    /**
     * Login to IdP
     *
     * @param activity        activity.
     * @param providerName    IDP code.
     * @param additionalInfo  extra params
     * @param callback        Listener for callback.
     */
    @Suppress("deprecation")
    fun login(
        activity: Activity?,
        providerName: String,
        additionalInfo: Map<String, Any>?,
        callback: GamebaseDataCallback<ProviderCredentials?>?
    ) {
        Logger.d(TAG, "login()" )
        if (activity == null) {
            val requiredParamValidateException: GamebaseException =
                ParameterVerifier.createNullException("activity")
            // A missing activity is reported as error code 3, wrapping the null-parameter
            // exception, and the adapter is never reached.
            failWithInvalidParam(providerName, requiredParamValidateException, callback)
            return
        }
        // Check required parameters.
        if (providerName.isEmpty()) {
            val requiredParamValidateException: GamebaseException =
                ParameterVerifier.createNullException("providerName")
            failWithInvalidParam(providerName, requiredParamValidateException, callback)
            return
        }

        // Validate parameter and IDP.
        val providerConfig = getIdpConfiguration(providerName)
        // Error 3202 means the launching data has no configuration for this code.
        if (providerConfig == null) {
            val errorDetailMessage =
                "IdP info($providerName) is not exist! Check build module or Gamebase console."
            Logger.w(TAG, "Invalid provider initSettings: $errorDetailMessage")
            callback?.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3202,
                    errorDetailMessage
                )
            )
            return
        }

        Logger.d(TAG, "All AuthProviders : $providers")

        val authProvider = getProvider(providerName)
        // Error 3002 means a configuration exists but no adapter was loaded for this code.
        if (authProvider == null) {
            Logger.w(TAG, "Not supported provider.")

            callback?.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3002,
                    providerName
                )
            )
            return
        }

        // Check initialized.
        val initializeResult = authProvider.getInitializeResult()
        // The adapter was loaded, but its own initialization reported failure. That result is
        // wrapped in error 3006 instead of attempting the login.
        if (!GamebaseError.isSuccess(initializeResult)) {
            Logger.w(TAG, "[$providerName] initialize failed", initializeResult)

            callback?.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3006,
                    providerName,
                    initializeResult
                )
            )
            return
        }

        // Update configuration.
        val localizedStringContainer = GamebaseSystemInfo.getInstance().gamebaseLanguage.localizedStringContainer

        providerConfig.setLocalizedStringContainer(localizedStringContainer)
        providerConfig.setUserAdditionalInfo(additionalInfo)
        // Example: logging in with "gbid" and thirdIdPCode "google" records "google" and, if a
        // google adapter is loaded, that adapter and its configuration. A thirdIdPCode of "" or
        // "GBID" clears all three values instead.
        if (additionalInfo != null && additionalInfo.containsKey("thirdIdPCode")) {
            val thirdIdPCode = additionalInfo["thirdIdPCode"] as String?
            if (StringUtils.isEmpty(thirdIdPCode) || providerName.equals(
                    thirdIdPCode,
                    ignoreCase = true
                )
            ) {
                providerConfig.remove(AuthProviderConfiguration.THIRD_IDP_CODE)
                providerConfig.remove(AuthProviderConfiguration.THIRD_AUTH_PROVIDER)
                providerConfig.remove(AuthProviderConfiguration.THIRD_AUTH_PROVIDER_CONFIGURATION)
            } else {
                providerConfig.putValue(AuthProviderConfiguration.THIRD_IDP_CODE, thirdIdPCode)
                val thirdAuthProvider = getProvider(thirdIdPCode)
                if (thirdAuthProvider != null) {
                    providerConfig.putValue(
                        AuthProviderConfiguration.THIRD_AUTH_PROVIDER,
                        thirdAuthProvider
                    )
                    providerConfig.putValue(
                        AuthProviderConfiguration.THIRD_AUTH_PROVIDER_CONFIGURATION,
                        getIdpConfiguration(thirdIdPCode)
                    )
                } else {
                    // The third code is kept even when no adapter exists for it; only the provider
                    // and configuration entries are cleared.
                    providerConfig.remove(AuthProviderConfiguration.THIRD_AUTH_PROVIDER)
                    providerConfig.remove(AuthProviderConfiguration.THIRD_AUTH_PROVIDER_CONFIGURATION)
                }
            }
        } else {
            // The configuration object is reused across logins, so third-IdP values left by an
            // earlier login must be removed here, or they would carry into this one.
            providerConfig.remove(AuthProviderConfiguration.THIRD_IDP_CODE)
            providerConfig.remove(AuthProviderConfiguration.THIRD_AUTH_PROVIDER)
            providerConfig.remove(AuthProviderConfiguration.THIRD_AUTH_PROVIDER_CONFIGURATION)
        }

        authProvider.login(
            activity,
            providerConfig,
            LoginResultCallback(callback)
        )
    }

    /**
     * Called when IDP login failed.
     *
     * @param providerName                   IDP code.
     * @param requiredParamValidateException validate exception
     * @param callback                       response listener
     */
    private fun failWithInvalidParam(
        providerName: String,
        requiredParamValidateException: GamebaseException,
        callback: GamebaseDataCallback<ProviderCredentials?>?
    ) {
        Logger.d(TAG, "[$providerName] required parameter invalid", requiredParamValidateException)

        callback?.onCallback(
            null,
            GamebaseError.newError(
                DOMAIN,
                3,
                requiredParamValidateException
            )
        )
    }

    /**
     * The three onComplete overloads are the possible adapter outcomes: credentials without an
     * error, cancellation as error 3001 carrying the returned Intent, or the adapter's own error
     * passed through unchanged.
     */
    class LoginResultCallback(private val callback: GamebaseDataCallback<ProviderCredentials?>?) :
        AuthProvider.LoginCallback {
        override fun onComplete(credential: ProviderCredentials?, profile: AuthProviderProfile?) {
            Logger.d(TAG, "Login successful")

            callback?.onCallback(credential, null)
        }

        override fun onComplete(data: Intent?) {
            Logger.d(TAG, "Login Cancel")

            callback?.onCallback(
                null,
                GamebaseError.newError(
                    DOMAIN,
                    3001,
                    data
                )
            )
        }

        override fun onComplete(error: GamebaseException?) {
            Logger.w(TAG, "Login Error")

            callback?.onCallback(null, error)
        }
    }

    //---------------------------------------------------------------------------
    // Logout
    //---------------------------------------------------------------------------

    /**
     * Logout from IdP.
     *
     * @param activity     activity.
     * @param providerName IdP code.
     */
    @Suppress("deprecation")
    fun logout(activity: Activity?, providerName: String?, callback: GamebaseCallback?) {
        // An empty code gets error 3002 with no detail message, while an unknown code below gets
        // the same code with a message.
        if (StringUtils.isEmpty(providerName)) {
            callback?.onCallback(
                GamebaseError.newError(
                    DOMAIN,
                    3002
                )
            )
            return
        }

        Logger.d(TAG, "logout($providerName)")
        val authProvider = getProvider(providerName)
        if (authProvider == null) {
            val errorDetailMessage = "Auth '$providerName' adapter is not exist."
            Logger.d(TAG, "Logout Error($providerName) : $errorDetailMessage")
            callback?.onCallback(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3002,
                    errorDetailMessage
                )
            )
            return
        }

        // Since the adapter is initialized when initializing the SDK,
        // it determines whether it is initialized and calls back the adapter.
        val ret = authProvider.getInitializeResult()
        // The adapter's own initialization result is returned to the caller as is, without being
        // wrapped in a new error.
        if (ErrorChecker.isError(ret)) {
            Logger.d(TAG, "Logout Error($providerName, $ret)")

            callback?.onCallback(ret)
            return
        }
        authProvider.logout(activity, LogoutCallback(providerName, callback))
    }

    /**
     * LogoutAll from IDP.
     *
     * @param activity   activity.
     * @param providers  IDP Code list.
     * @param callback   listener for callback.
     */
    fun logoutAll(
        activity: Activity?,
        providers: Set<String>,
        callback: GamebaseCallback?
    ) {
        // The coroutine suspends on each provider until its logout callback fires, so logouts run
        // one at a time in the set's iteration order.
        CoroutineLauncher.launchWithoutHandler("AuthProviderManager.idPLogout") {
            // Logs out of each provider in turn.
            var lastError: GamebaseException? = null
            for (providerName in providers) {
                val error = suspendCoroutine<GamebaseException?> { continuation ->
                    logout(activity, providerName, GamebaseCallback { exception ->
                        continuation.resume(exception)
                    })
                }
                if (error != null) {
                    // Example: for providers google then facebook, if google fails and facebook
                    // succeeds, the callback gets google's error. If both fail, only facebook's
                    // error is reported.
                    lastError = error
                }
            }
            callback?.onCallback(lastError)
        }
    }

    /**
     * WithDraw From IdP.
     *
     * @param activity     activity.
     * @param providerName IDP code.
     */
    @Suppress("deprecation")
    fun withdraw(activity: Activity, providerName: String?, callback: GamebaseCallback?) {
        // Uses the same checks and error codes as logout, in the same order, but passes work to
        // the adapter's withdraw.
        if (StringUtils.isEmpty(providerName)) {
            callback?.onCallback(
                GamebaseError.newError(
                    DOMAIN,
                    3002
                )
            )
            return
        }

        Logger.d(TAG, "withdraw($providerName)")
        val authProvider = getProvider(providerName)
        if (authProvider == null) {
            val errorDetailMessage = "Auth '$providerName' adapter is not exist."
            Logger.d(TAG, "Withdraw Error($providerName) : $errorDetailMessage")
            callback?.onCallback(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3002,
                    errorDetailMessage
                )
            )
            return
        }

        // Since the adapter is initialized when initializing the SDK,
        // it determines whether it is initialized and calls back the adapter.
        val ret = authProvider.getInitializeResult()
        if (ErrorChecker.isError(ret)) {
            Logger.d(TAG, "Withdraw Error($providerName, $ret)")

            callback?.onCallback(ret)
            return
        }
        authProvider.withdraw(activity, WithdrawCallback(providerName, callback))
    }

    /**
     * WithDraw From All IDP.
     *
     * @param activity   activity.
     * @param providers  IDP Code list.
     * @param callback   listener for callback.
     */
    fun withdrawAll(
        activity: Activity,
        providers: Set<String>,
        callback: GamebaseCallback?
    ) {
        // Same sequential pattern as logoutAll: only the last error is returned, and a missing
        // callback blocks completion.
        CoroutineLauncher.launchWithoutHandler("AuthProviderManager.idPWithdraw") {
            // Withdraws from each provider in turn.
            var lastError: GamebaseException? = null
            // Each withdraw must call back before the next provider starts.
            for (providerName in providers) {
                val error = suspendCoroutine<GamebaseException?> { continuation ->
                    withdraw(activity, providerName, GamebaseCallback { exception ->
                        continuation.resume(exception)
                    })
                }
                if (error != null) {
                    lastError = error
                }
            }
            callback?.onCallback(lastError)
        }
    }

    /**
     * Passes an activity result to every provider.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every loaded adapter receives each activity result, whatever the request code, and no
        // result is sent to codes that have a configuration but no provider.
        val providerNames: Set<String?> = providers.keys
        val it = providerNames.iterator()
        while (it.hasNext()) {
            val idPCode = it.next()
            val authProvider: AuthProvider? = providers[idPCode]

            if (authProvider == null) {
                continue
            }

            authProvider.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object AuthCompanion {
        private const val TAG = "AuthProviderManager"

        private const val DOMAIN = "com.pridalio.android.gamebase.auth.AuthProviderManager"

        private const val GUEST_IDENTIFIER_PREFIX = "GAMEBASE"

        /**
         * Identifier of first login guest.
         */
        @JvmStatic
        val guestIdentifier: String
            get() = GUEST_IDENTIFIER_PREFIX + GamebaseSystemInfo.getInstance().guestUUID
    }
}
