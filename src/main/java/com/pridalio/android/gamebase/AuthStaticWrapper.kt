/*
 * Exposes the authentication API as static functions that check their arguments and GamebaseCore's
 * initialization, then hand the work to GamebaseCore's authManager. Calls that take an activity
 * first fail fast when it or a required argument is null, then cache the activity on GamebaseCore.
 * Login and mapping calls then wait on a launching status, through GamebaseCore.addListener or by
 * reading launchingStatus, and a non-success code stops them before authManager is reached.
 * Outcomes come back through the private on...Launching and on...Result helpers, most of which
 * call the caller's callback first and then the matching internalReport method when a reporter is
 * set. Getters never throw: they log and return null when Gamebase is not initialized or
 * authManager is absent.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.authprovider.ProviderCredentials
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.config.PreferenceKeys
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.util.StringUtils
import java.util.HashMap
import java.util.Locale

class AuthStaticWrapper {
    /**
     * Holds no mutable state of its own. Everything read or written here, including the cached
     * activity, authManager, launchingStatus and internalReport, is fetched from
     * GamebaseCore.getInstance() at the moment of use, so a value replaced on GamebaseCore between
     * calls is picked up by the next call.
     */
    companion object {

        /**
         * Returns the key list of the current mapping information kept by authManager. The
         * initialization guard runs first and only logs a warning, so an uninitialized SDK yields
         * null without authManager being read at all.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun getAuthMappingList(): List<String>? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return null
            }

            val authManager = GamebaseCore.getInstance().authManager
            // A null result can mean either that authManager is absent or that it holds no
            // mapping list. Callers cannot tell the two apart.
            return authManager?.authMappingInfoKeyList
        }

        /**
         * Looks up the user id that the named provider assigned. A null name skips the lookup and
         * returns null. Any other name is lowercased with the default locale before the call, so
         * "ABC" and "abc" query the same entry, and the result is whatever getProviderUserId
         * returns for it.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun getAuthProviderUserId(providerName: String?): String? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return null
            }

            var providerUserId: String? = null

            // Only null is rejected here. An empty name is still lowercased and passed to
            // getProviderUserId, whereas getAuthProviderProfile and getAuthProviderAccessToken
            // also skip empty names and return null.
            if (null != providerName) {
                val authManager = GamebaseCore.getInstance().authManager
                if (null != authManager) {
                    providerUserId = authManager.getProviderUserId(providerName.lowercase(Locale.getDefault()))
                }
            }
            return providerUserId
        }

        /**
         * Returns the ban information that authManager holds. This getter carries
         * RequiresInitialized but not RequiresLogin, and it returns null both when Gamebase is not
         * initialized and when authManager is absent.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        fun getBanInfo(): BanInfo? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return null
            }
            val authManager = GamebaseCore.getInstance().authManager
            return authManager?.banInfo
        }

        /**
         * Reads lastLoggedInProvider from authManager. Like getBanInfo it carries no RequiresLogin
         * annotation, and its null result covers the uninitialized case, a missing authManager and
         * a provider that was never recorded.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        fun getLastLoggedInProvider(): String? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return null
            }
            val authManager = GamebaseCore.getInstance().authManager
            return authManager?.lastLoggedInProvider
        }

        /**
         * Returns the Gamebase user id from authManager, or null after the same initialization
         * guard and authManager null check that the other getters use.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun getUserId(): String? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "getUserID() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return null
            }
            val authManager = GamebaseCore.getInstance().authManager
            return authManager?.userId
        }

        /**
         * Shared login path for loginWithCredential and changeLogin. The steps run in a fixed
         * order: reject a null activity, cache it, wrap credentialInfo in ProviderCredentials,
         * check initialization, then wait on the launching listener before calling
         * authManager.login. It reports nothing itself. Both callers pass a wrapping callback
         * whose result handler reports, so even the early null-activity and not-initialized errors
         * raised here end up reported by the caller's handler.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresActivityCache
        private fun internalLogin(
            activity: Activity?,
            credentialInfo: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            // A null activity is rejected before anything is cached on GamebaseCore. The error is
            // built with code 3 and the method name appended to its message, the form every
            // null-argument check in this class uses.
            if (null == activity) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "internalLogin() : activity is null")
                callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "internalLogin() : activity is null")
                )
                return
            }

            // The activity is cached before the initialization check. A call that then fails with
            // the not-initialized error has therefore already replaced the activity GamebaseCore
            // holds.
            GamebaseCore.getInstance().activity = activity

            // Built before the initialization check and captured by the listener lambda below.
            // credentialInfo may be null at this point; how ProviderCredentials treats a null map
            // is up to that class.
            val providerCredentials = ProviderCredentials(credentialInfo)

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                callback?.onCallback(
                    null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                )
                return
            }

            // The lambda receives the launching status and an error. Only a non-null status with
            // no error goes on to the status check and the login. Any other combination drops to
            // the final line, which passes e to the callback unchanged.
            GamebaseCore.getInstance().addListener { status, e ->
                if (e == null && status != null) {
                    // A status whose code is not a success code becomes a nested error: the inner
                    // GamebaseException carries the status code and message under the
                    // LAUNCHING_ERROR domain, and the outer one uses code 3701 in the same domain.
                    // A status with code X and message M yields newError("Launching", 3701,
                    // GamebaseException("Launching", X, M)).
                    if (!GamebaseCore.isSuccessStatus(status.code)) {
                        callback?.onCallback(
                            null,
                            GamebaseError.newError(LAUNCHING_ERROR, 3701, GamebaseException(LAUNCHING_ERROR, status.code, status.message))
                        )
                        return@addListener
                    }

                    val authManager = GamebaseCore.getInstance().authManager
                    if (null != authManager) {
                        // The result goes through onAuthTokenResult, which only forwards token and
                        // exception, so the reporting stays with the wrapper that
                        // loginWithCredential or changeLogin passed in as callback.
                        authManager.login(activity, providerCredentials) { authToken, exception ->
                            onAuthTokenResult(callback, authToken, exception)
                        }
                    } else {
                        callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                        )
                    }
                    return@addListener
                }

                callback?.onCallback(null, e)
            }
        }

        /**
         * Returns the profile authManager keeps for the named provider. A null or empty name
         * returns null without authManager being read; any other name is lowercased with the
         * default locale first.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun getAuthProviderProfile(providerName: String?): AuthProviderProfile? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return null
            }

            var providerProfile: AuthProviderProfile? = null

            if (!providerName.isNullOrEmpty()) {
                val authManager = GamebaseCore.getInstance().authManager
                if (null != authManager) {
                    providerProfile = authManager.getAuthProviderProfile(providerName.lowercase(Locale.getDefault()))
                }
            }
            return providerProfile
        }

        /**
         * Logs in through a named identity provider. unifiedAdditionalInfo, the stored login
         * parameters overlaid with the caller's map, is used only for reporting. authManager.login
         * in onLoginProviderLaunching receives the caller's original additionalInfo, and the final
         * report in onLoginResult rebuilds its parameters again. The not-initialized failure and
         * everything after it is reported; the two null-argument failures go to the callback only.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        fun login(
            activity: Activity?,
            providerName: String?,
            additionalInfo: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            // The activity and providerName checks run before caching, so neither failure touches
            // GamebaseCore's state or reaches internalReport.
            if (null == activity) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "login() : activity is null")
                callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "login() : activity is null")
                )
                return
            }

            if (providerName == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "login() : providerName is null")
                callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "login() : providerName is null")
                )
                return
            }

            GamebaseCore.getInstance().activity = activity

            // Starts from a copy of the stored login parameters, and the caller's entries are then
            // laid over it, so a caller key with the same name wins. With stored {provider_name=a,
            // sub_code=s} and caller {provider_name=b, x=1} the result is {provider_name=b,
            // sub_code=s, x=1}.
            val unifiedAdditionalInfo: MutableMap<String, Any> = buildLoginParams().toMutableMap()

            // toStringKeyedMap returns null for a null additionalInfo, in which case let is
            // skipped and only the stored parameters remain.
            toStringKeyedMap(additionalInfo)?.let { unifiedAdditionalInfo.putAll(it) }

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "login() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                val notInitError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)

                // The not-initialized failure is reported with providerName exactly as the caller
                // passed it; only the value sent to authManager is lowercased, later in
                // onLoginProviderLaunching.
                GamebaseCore.getInstance().internalReport?.reportLogin(providerName, unifiedAdditionalInfo, notInitError)
                return
            }

            // Everything past the initialization check runs inside this listener. The status, the
            // error and all values captured here go to onLoginProviderLaunching, which decides
            // between failing and calling authManager.login.
            GamebaseCore.getInstance().addListener { status, e ->
                onLoginProviderLaunching(callback, providerName, unifiedAdditionalInfo, activity, additionalInfo, status, e)
            }
        }

        /**
         * Logs in again with the provider recorded from the previous login. Unlike login, it reads
         * launchingStatus directly instead of registering a listener: a null status or a success
         * code lets the login proceed, and any other code fails with the 3701 launching error.
         * Reporting is gated by shouldReport for every outcome except a missing authManager.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        fun loginForLastLoggedInProvider(
            activity: Activity?,
            additionalInfo: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (null == activity) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "loginForLastLoggedInProvider() : activity is null")
                callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        3,
                        "loginForLastLoggedInProvider() : activity is null"
                    )
                )
                return
            }

            GamebaseCore.getInstance().activity = activity

            // Fixed before the attempt: true only when a reporter exists and
            // Gamebase.getLastLoggedInProvider() is non-empty as judged by StringUtils.isEmpty.
            // When no previous provider is recorded, this call is never reported, whatever its
            // outcome.
            val shouldReport: Boolean = GamebaseCore.getInstance().internalReport != null && !StringUtils.isEmpty(Gamebase.getLastLoggedInProvider())
            val lastLoggedInProvider = Gamebase.getLastLoggedInProvider()
            // Built once and reused for every report in this call, including the one in
            // onLoginLastProviderResult. The reports therefore show the parameters as they stood
            // before the login ran, not after it.
            val unifiedAdditionalInfo: Map<String, Any> = buildLoginParams()

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                val notInitError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)

                if (shouldReport) {
                    GamebaseCore.getInstance().internalReport?.reportLoginForLastLoggedInProvider(lastLoggedInProvider, unifiedAdditionalInfo, notInitError)
                }
                return
            }

            val status: LaunchingStatus? = GamebaseCore.getInstance().launchingStatus
            // A null launchingStatus is treated like success. Past this block status is known to
            // be non-null and to have a failing code, which is why status.code and status.message
            // are read below without a null check.
            if (status == null || GamebaseCore.isSuccessStatus(status.code)) {
                val authManager: GamebaseAuthImpl? = GamebaseCore.getInstance().authManager
                if (authManager != null) {
                    // authManager receives the caller's additionalInfo, not unifiedAdditionalInfo.
                    // The values captured here let onLoginLastProviderResult report with the same
                    // shouldReport, provider and parameters that were computed at the start.
                    authManager.loginWithLastLoggedInProvider(activity, additionalInfo) { authToken, e ->
                        onLoginLastProviderResult(callback, shouldReport, lastLoggedInProvider, unifiedAdditionalInfo, authToken, e)
                    }
                } else {
                    // A missing authManager is reported to the callback but not to
                    // internalReport, even when shouldReport is true.
                    val internalError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                    callback?.onCallback(null, internalError)
                }
                return
            }

            // Same nested form as the other launching failures: code 3701 in the LAUNCHING_ERROR
            // domain, wrapping the status code and message.
            val launchingError: GamebaseException? = GamebaseError.newError(LAUNCHING_ERROR, 3701,
                GamebaseException(LAUNCHING_ERROR, status.code, status.message))
            callback?.onCallback(null, launchingError)

            if (shouldReport) {
                GamebaseCore.getInstance().internalReport?.reportLoginForLastLoggedInProvider(lastLoggedInProvider, unifiedAdditionalInfo, launchingError)
            }
        }

        /**
         * Withdraws the logged-in account. Unlike the login argument checks, a null activity here
         * is reported to internalReport as well as to the callback, and so is the not-initialized
         * error. A missing authManager goes to the callback only.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun withdraw(activity: Activity?, callback: GamebaseCallback?) {
            if (null == activity) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "withdraw() : activity is null")

                val exception: GamebaseException? =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "withdraw() : activity is null")
                callback?.onCallback(exception)
                GamebaseCore.getInstance().internalReport?.reportWithdraw(exception)

                return
            }

            // Cached only after the null check, so a failed call never overwrites the cached
            // activity with null.
            GamebaseCore.getInstance().activity = activity

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "withdraw() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val exception: GamebaseException? = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(exception)
                GamebaseCore.getInstance().internalReport?.reportWithdraw(exception)
                return
            }

            val authManager = GamebaseCore.getInstance().authManager
            if (null != authManager) {
                // onWithdrawResult forwards the exception to the callback and then to
                // reportWithdraw; a null exception passes through as given.
                authManager.withdraw(activity) { e ->
                    onWithdrawResult(callback, e)
                }
            } else {
                callback?.onCallback(
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                )
            }
        }

        /**
         * Returns Gamebase's own access token from authManager, or null after the initialization
         * guard or when authManager is absent.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun getAccessToken(): String? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return null
            }

            val authManager = GamebaseCore.getInstance().authManager
            return authManager?.accessToken
        }

        /**
         * Returns null in four cases: Gamebase not initialized, a null name, an empty name, or a
         * missing authManager.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun getAuthProviderAccessToken(providerName: String?): String? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return null
            }

            var providerAccessToken: String? = null

            // The name is lowercased with the default locale, as in the other provider lookups.
            // The value returned comes from getProviderAccessToken.
            if (!providerName.isNullOrEmpty()) {
                val authManager = GamebaseCore.getInstance().authManager
                if (null != authManager) {
                    providerAccessToken = authManager.getProviderAccessToken(providerName.lowercase(Locale.getDefault()))
                }
            }
            return providerAccessToken
        }

        // Logout without the activity check; the activity is expected to be cached already.
        @JvmStatic
        fun doLogout(
            activity: Activity?,
            additionalInfo: Map<String, Any>?,
            internalReport: GamebaseInternalReport?,
            callback: GamebaseCallback?
        ) {
            // The not-initialized error is reported through the internalReport argument, not
            // GamebaseCore's. The caller thus decides which reporter sees it, and a null argument
            // means no report at all. additionalInfo is copied through toStringKeyedMap for the
            // report.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "logout() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                val notInitError: GamebaseException? =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(notInitError)
                internalReport?.reportLogout(notInitError, toStringKeyedMap(additionalInfo))
                return
            }

            // On success the callback is wrapped by onLogoutResult, which reports through the same
            // internalReport argument, so every reported outcome of a single call goes to one
            // reporter.
            val authManager = GamebaseCore.getInstance().authManager
            authManager?.logout(activity, additionalInfo) { e ->
                onLogoutResult(callback, internalReport, additionalInfo, e)
            } ?: run {
                // The run block covers the case where authManager is null. This error goes to
                // the callback only and is not reported.
                val internalError = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(internalError)
            }
        }

        /**
         * Shortest logout overload: no additional info, and GamebaseCore's current internalReport.
         * It goes through the four-argument logout so that the activity null check and caching
         * still apply.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun logout(activity: Activity?, callback: GamebaseCallback?) {
            logout(activity, null, GamebaseCore.getInstance().internalReport, callback)
        }

        /**
         * Maps another identity to the logged-in account using raw credentials. Every early
         * failure is reported through reportAddMappingWithCredential. The two argument failures
         * report emptyMap() rather than credentialInfo, and the not-initialized failure reports a
         * copy of credentialInfo.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun addMapping(
            activity: Activity?,
            credentialInfo: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : activity is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMapping() : activity is null")
                callback?.onCallback(null, exception)
                GamebaseCore.getInstance().internalReport?.reportAddMappingWithCredential(emptyMap(), exception)

                return
            }

            if (credentialInfo == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : credentialInfo is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMapping() : credentialInfo is null")
                callback?.onCallback(null, exception)
                GamebaseCore.getInstance().internalReport?.reportAddMappingWithCredential(emptyMap(), exception)

                return
            }

            // Reached only with a non-null activity and credentialInfo; caching happens before the
            // initialization check, as in the other activity-taking calls.
            GamebaseCore.getInstance().activity = activity

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "addMapping() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitException: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitException)
                GamebaseCore.getInstance().internalReport?.reportAddMappingWithCredential(toStringKeyedMap(credentialInfo), notInitException)

                return
            }

            // The credential map is captured unchanged. onAddMappingLaunching builds
            // ProviderCredentials from it only after the launching status succeeds.
            GamebaseCore.getInstance().addListener { status, e ->
                onAddMappingLaunching(callback, credentialInfo, activity, status, e)
            }
        }

        /**
         * Maps an identity through a named provider. Both argument failures are reported, and the
         * null-providerName case reports that null name. providerName is passed on without
         * lowercasing, unlike login.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun addMapping(
            activity: Activity?,
            providerName: String?,
            additionalInfo: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : activity is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMapping() : activity is null")
                callback?.onCallback(null, exception)
                GamebaseCore.getInstance().internalReport?.reportAddMapping(providerName, toStringKeyedMap(additionalInfo), exception)
                return
            }

            if (providerName == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : providerName is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMapping() : providerName is null")
                callback?.onCallback(null, exception)
                // providerName is null on this path, so the report receives null as the provider.
                GamebaseCore.getInstance().internalReport?.reportAddMapping(providerName, toStringKeyedMap(additionalInfo), exception)
                return
            }

            GamebaseCore.getInstance().activity = activity

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "addMapping() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)
                GamebaseCore.getInstance().internalReport?.reportAddMapping(providerName, toStringKeyedMap(additionalInfo), notInitError)
                return
            }

            GamebaseCore.getInstance().addListener { status, e ->
                onAddMappingProviderLaunching(callback, providerName, additionalInfo, activity, status, e)
            }
        }

        /**
         * Removes a provider mapping. Neither this method nor onRemoveMappingLaunching ever calls
         * internalReport; every outcome goes to the callback only. providerName is not
         * null-checked here and reaches authManager.removeMapping as given.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun removeMapping(activity: Activity?, providerName: String?, callback: GamebaseCallback?) {
            if (activity == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "removeMapping() : activity is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "removeMapping() : activity is null")
                callback?.onCallback(exception)
                return
            }

            GamebaseCore.getInstance().activity = activity

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(notInitError)
                return
            }

            // The caller's callback is captured directly; on success onRemoveMappingLaunching
            // hands it to authManager.removeMapping without a wrapper.
            GamebaseCore.getInstance().addListener { status, e ->
                onRemoveMappingLaunching(callback, activity, providerName, status, e)
            }
        }

        /**
         * Forces a mapping through a named provider using a forcing mapping key. The three
         * null-argument failures go to the callback only. The not-initialized failure and every
         * later outcome are reported with the key, the provider and a copy of additionalInfo.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun addMappingForcibly(
            activity: Activity?,
            providerName: String?,
            forcingMappingKey: String?,
            additionalInfo: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (null == activity) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : activity is null")
                callback?.onCallback(null, exception)
                return
            }

            if (null == providerName) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : providerName is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : providerName is null")
                callback?.onCallback(null, exception)
                return
            }

            if (null == forcingMappingKey) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : forcingMappingKey is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : forcingMappingKey is null")
                callback?.onCallback(null, exception)
                return
            }

            GamebaseCore.getInstance().activity = activity

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)
                GamebaseCore.getInstance().internalReport?.reportAddMappingForcibly(forcingMappingKey, providerName, toStringKeyedMap(additionalInfo), notInitError)
                return
            }

            GamebaseCore.getInstance().addListener { status, e ->
                onAddMappingForciblyProviderLaunching(callback, forcingMappingKey, providerName, additionalInfo, activity, status, e)
            }
        }

        /**
         * Forced mapping with raw credentials instead of a provider name. Argument failures are
         * not reported; from the not-initialized check on, reports go to
         * reportAddMappingForciblyWithCredential with the key and a copy of credentialInfo.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun addMappingForcibly(
            activity: Activity?,
            credentialInfo: Map<String, Any>?,
            forcingMappingKey: String?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (null == activity) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : activity is null")
                callback?.onCallback(null, exception)
                return
            }

            if (null == credentialInfo) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : credentialInfo is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : credentialInfo is null")
                callback?.onCallback(null, exception)
                return
            }

            if (null == forcingMappingKey) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : forcingMappingKey is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : forcingMappingKey is null")
                callback?.onCallback(null, exception)
                return
            }

            GamebaseCore.getInstance().activity = activity

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)
                GamebaseCore.getInstance().internalReport?.reportAddMappingForciblyWithCredential(forcingMappingKey, toStringKeyedMap(credentialInfo), notInitError)
                return
            }

            GamebaseCore.getInstance().addListener { status, e ->
                onAddMappingForciblyCredentialLaunching(callback, forcingMappingKey, credentialInfo, activity, status, e)
            }
        }

        /**
         * Forced mapping driven entirely by a ForcingMappingTicket. The null checks cover only the
         * activity and the ticket, and reporting starts at the not-initialized check, with the
         * ticket object itself passed to the reporter.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun addMappingForcibly(
            activity: Activity?,
            forcingMappingTicket: ForcingMappingTicket?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (null == activity) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : activity is null")
                callback?.onCallback(null, exception)
                return
            }

            if (null == forcingMappingTicket) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : forcingMappingTicket is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "addMappingForcibly() : forcingMappingTicket is null")
                callback?.onCallback(null, exception)
                return
            }

            GamebaseCore.getInstance().activity = activity

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                val notInitError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)
                GamebaseCore.getInstance().internalReport?.reportAddMappingForciblyWithTicket(forcingMappingTicket, notInitError)
                return
            }

            GamebaseCore.getInstance().addListener { status, e ->
                onAddMappingTicketLaunching(callback, forcingMappingTicket, activity, status, e)
            }
        }

        /**
         * Asks authManager for the current transfer account information. The not-initialized
         * failure is reported with null info; a missing authManager goes to the callback only.
         * Success and server failure both pass through onQueryTransferAccountResult.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun queryTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)

                GamebaseCore.getInstance().internalReport?.reportQueryTransferAccount(null, notInitError)
                return
            }

            val authManager = GamebaseCore.getInstance().authManager
            if (null != authManager) {
                authManager.askTransferAccount { transferAccountInfo, e ->
                    onQueryTransferAccountResult(callback, transferAccountInfo, e)
                }
            } else {
                val internalError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, internalError)
            }
        }

        /**
         * Public logout that adds the activity check and caching in front of doLogout. The two
         * shorter overloads land here with GamebaseCore's internalReport, while a caller of this
         * one may pass any reporter or null.
         */
        @JvmStatic
        fun logout(
            activity: Activity?,
            additionalInfo: Map<String, Any>?,
            internalReport: GamebaseInternalReport?,
            callback: GamebaseCallback?
        ) {
            if (null == activity) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "logout() : activity is null")

                val exception: GamebaseException? =
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                        3,
                        "logout() : activity is null"
                    )
                callback?.onCallback(exception)
                internalReport?.reportLogout(exception, toStringKeyedMap(additionalInfo))
                return
            }

            // The activity is cached before doLogout runs, since doLogout does not set it.
            GamebaseCore.getInstance().activity = activity
            doLogout(activity, additionalInfo, internalReport, callback)
        }

        /**
         * Logs in with raw credentials. The caller's callback is wrapped so that
         * onLoginWithCredentialResult reports every outcome internalLogin produces, including its
         * null-activity and not-initialized errors, with a copy of credentialInfo.
         */
        @JvmStatic
        fun loginWithCredential(
            activity: Activity?,
            credentialInfo: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            internalLogin(activity, credentialInfo) { authToken, e ->
                onLoginWithCredentialResult(callback, credentialInfo, authToken, e)
            }
        }

        /**
         * Switches the login to the account named by a ForcingMappingTicket. The ticket becomes a
         * credential map for internalLogin. A null ticket is reported with an empty HashMap and
         * the null ticket, and here the report is sent before the callback fires, the reverse of
         * the order used elsewhere in this class.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        fun changeLogin(
            activity: Activity?,
            forcingMappingTicket: ForcingMappingTicket?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (forcingMappingTicket == null) {
                Logger.w("GamebaseCoreAuthStaticWrapper", "changeLogin() : 'forcingMappingTicket' is null")

                val exception: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "changeLogin() : 'forcingMappingTicket' is null")
                GamebaseCore.getInstance().internalReport?.reportChangeLogin(HashMap<String, Any>(), forcingMappingTicket, exception)
                callback?.onCallback(null, exception)
                return
            }

            // The ticket's idPCode becomes provider_name and its accessToken becomes
            // gamebase_access_token, with ignore_already_logged_in set to true. A ticket with
            // idPCode "x" and accessToken "t" yields {provider_name=x, gamebase_access_token=t,
            // ignore_already_logged_in=true}.
            val credentialInfo = HashMap<String, Any>()
            credentialInfo["provider_name"] = forcingMappingTicket.idPCode
            credentialInfo["gamebase_access_token"] = forcingMappingTicket.accessToken
            credentialInfo["ignore_already_logged_in"] = true
            // internalLogin receives a read-only copy made by toMap(), while onChangeLoginResult
            // reports the original HashMap. The activity is not checked here; internalLogin
            // rejects a null one, and that error still reaches onChangeLoginResult and is
            // reported.
            internalLogin(activity, credentialInfo.toMap()) { authToken, e ->
                onChangeLoginResult(callback, credentialInfo, forcingMappingTicket, authToken, e)
            }
        }

        /**
         * Logout with additional info, reported through GamebaseCore's current internalReport via
         * the four-argument overload.
         */
        @JvmStatic
        @GamebaseCore.RequiresActivityCache
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun logout(
            activity: Activity?,
            additionalInfo: Map<String, Any>?,
            callback: GamebaseCallback?
        ) {
            logout(activity, additionalInfo, GamebaseCore.getInstance().internalReport, callback)
        }

        /**
         * Requests a new transfer account from authManager. The not-initialized failure is
         * reported with null info, and a missing authManager goes to the callback only.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun issueTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)
                GamebaseCore.getInstance().internalReport?.reportIssueTransferAccount(null, notInitError)
                return
            }

            val authManager = GamebaseCore.getInstance().authManager
            if (null != authManager) {
                authManager.requestTransferAccount { transferAccountInfo, e ->
                    onIssueTransferAccountResult(callback, transferAccountInfo, e)
                }
            } else {
                val internalError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, internalError)
            }
        }

        /**
         * Renews the transfer account with the given configuration. Initialization is checked
         * before the configuration, so an uninitialized SDK reports the not-initialized error even
         * when configuration is null. Both early failures report the configuration as passed,
         * together with null info.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        fun renewTransferAccount(
            configuration: TransferAccountRenewConfiguration?,
            callback: GamebaseDataCallback<TransferAccountInfo>?
        ) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)
                GamebaseCore.getInstance().internalReport?.reportRenewTransferAccount(configuration, null, notInitError)
                return
            }

            if (configuration == null) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null"
                )

                val argumentError: GamebaseException =
                    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3, "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null")
                callback?.onCallback(null, argumentError)
                GamebaseCore.getInstance().internalReport?.reportRenewTransferAccount(configuration, null, argumentError)
                return
            }

            val authManager = GamebaseCore.getInstance().authManager
            if (null != authManager) {
                authManager.renewTransferAccount(configuration) { transferAccountInfo, e ->
                    onRenewTransferAccountResult(callback, configuration, transferAccountInfo, e)
                }
            } else {
                val internalError: GamebaseException = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, internalError)
            }
        }

        /**
         * Transfers an account using an id and password. Initialization is checked first, and that
         * failure is reported with accountId. Empty strings pass the null check unchanged.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        fun transferAccountWithIdPLogin(
            accountId: String?,
            accountPassword: String?,
            callback: GamebaseDataCallback<AuthToken>?
        ) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitError: GamebaseException =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)
                GamebaseCore.getInstance().internalReport?.reportTransferAccountWithIdPLogin(accountId, null, notInitError)
                return
            }

            // Either value being null fails with plain code 3 and no appended message. Unlike most
            // argument checks in this class, it is not reported.
            if (null == accountId || null == accountPassword) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "transferAccountWithIdPLogin() : accountId or accountPassword is null"
                )

                val exception: GamebaseException? = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 3)
                callback?.onCallback(null, exception)
                return
            }

            val authManager = GamebaseCore.getInstance().authManager
            if (null != authManager) {
                // onTransferAccountWithIdPLoginResult reports accountId together with the returned
                // token, whether or not the transfer succeeded.
                authManager.transferAccountWithIdPLogin(accountId, accountPassword) { authToken, e ->
                    onTransferAccountWithIdPLoginResult(callback, accountId, authToken, e)
                }

            } else {
                val exception: GamebaseException? = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, exception)
            }
        }

        /**
         * Requests temporary withdrawal of the logged-in account. Only the not-initialized error
         * and the authManager result are reported; a missing authManager goes to the callback
         * only.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun requestTemporaryWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitError: GamebaseException =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(null, notInitError)
                GamebaseCore.getInstance().internalReport?.reportRequestTemporaryWithdrawal(notInitError)
                return
            }

            val authManager = GamebaseCore.getInstance().authManager
            if (null != authManager) {
                authManager.requestTemporaryWithdrawal { temporaryWithdrawalInfo, e ->
                    onTemporaryWithdrawalResult(callback, temporaryWithdrawalInfo, e)
                }
            } else {
                callback?.onCallback(
                    null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                )
            }
        }

        /**
         * Cancels a pending temporary withdrawal, with the same guard and reporting pattern as
         * requestTemporaryWithdrawal.
         */
        @JvmStatic
        @GamebaseCore.RequiresInitialized
        @GamebaseCore.RequiresLogin
        fun cancelTemporaryWithdrawal(callback: GamebaseCallback?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(
                    "GamebaseCoreAuthStaticWrapper",
                    "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first."
                )

                val notInitError: GamebaseException =
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                callback?.onCallback(notInitError)
                GamebaseCore.getInstance().internalReport?.reportCancelTemporaryWithdrawal(notInitError)
                return
            }

            val authManager = GamebaseCore.getInstance().authManager
            if (null != authManager) {
                authManager.cancelTemporaryWithdrawal { e ->
                    onCancelTemporaryWithdrawalResult(callback, e)
                }
            } else {
                callback?.onCallback(
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                )
            }
        }


        /**
         * Plain forwarder with no reporting. internalLogin uses it because loginWithCredential and
         * changeLogin report from their own wrapping callbacks.
         */
        private fun onAuthTokenResult(callback: GamebaseDataCallback<AuthToken>?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
        }

        /**
         * Caller first, reporter second, so a reporter failure cannot keep the callback from
         * running. The report receives a copy of credentialInfo, or null when none was given.
         */
        private fun onLoginWithCredentialResult(
            callback: GamebaseDataCallback<AuthToken>?,
            credentialInfo: Map<String, Any>?,
            authToken: AuthToken?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportLoginWithCredential(toStringKeyedMap(credentialInfo), exception)
        }

        /**
         * credentialInfo here is the non-null HashMap built in changeLogin, reported together with
         * the ticket it came from.
         */
        private fun onChangeLoginResult(
            callback: GamebaseDataCallback<AuthToken>?,
            credentialInfo: Map<String, Any>,
            ticket: ForcingMappingTicket,
            authToken: AuthToken?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportChangeLogin(credentialInfo, ticket, exception)
        }

        /**
         * The only report in this class that receives the AuthToken itself, alongside accountId
         * and the exception.
         */
        private fun onTransferAccountWithIdPLoginResult(
            callback: GamebaseDataCallback<AuthToken>?,
            accountId: String?,
            authToken: AuthToken?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportTransferAccountWithIdPLogin(accountId, authToken, exception)
        }

        /**
         * Reports only when shouldReport was true at the start of loginForLastLoggedInProvider;
         * the provider and parameters are the values captured then, not re-read now.
         */
        private fun onLoginLastProviderResult(
            callback: GamebaseDataCallback<AuthToken>?,
            shouldReport: Boolean,
            lastLoggedInProvider: String?,
            unifiedAdditionalInfo: Map<String, Any>?,
            authToken: AuthToken?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(authToken, exception)
            if (shouldReport) {
                GamebaseCore.getInstance().internalReport?.reportLoginForLastLoggedInProvider(lastLoggedInProvider, unifiedAdditionalInfo, exception)
            }
        }

        /**
         * Passes the query result to the callback, then reports the same info and exception,
         * either of which may be null.
         */
        private fun onQueryTransferAccountResult(
            callback: GamebaseDataCallback<TransferAccountInfo>?,
            transferAccountInfo: TransferAccountInfo?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(transferAccountInfo, exception)
            GamebaseCore.getInstance().internalReport?.reportQueryTransferAccount(transferAccountInfo, exception)
        }

        /**
         * Same forward-then-report order for a newly issued transfer account.
         */
        private fun onIssueTransferAccountResult(
            callback: GamebaseDataCallback<TransferAccountInfo>?,
            transferAccountInfo: TransferAccountInfo?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(transferAccountInfo, exception)
            GamebaseCore.getInstance().internalReport?.reportIssueTransferAccount(transferAccountInfo, exception)
        }

        /**
         * The report also carries the configuration that was requested, so it can be matched to
         * the renewal that produced this result.
         */
        private fun onRenewTransferAccountResult(
            callback: GamebaseDataCallback<TransferAccountInfo>?,
            configuration: TransferAccountRenewConfiguration?,
            transferAccountInfo: TransferAccountInfo?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(transferAccountInfo, exception)
            GamebaseCore.getInstance().internalReport?.reportRenewTransferAccount(configuration, transferAccountInfo, exception)
        }

        /**
         * Reports through the internalReport passed down from doLogout rather than GamebaseCore's,
         * keeping the reporter chosen by the logout caller.
         */
        private fun onLogoutResult(callback: GamebaseCallback?, internalReport: GamebaseInternalReport?, additionalInfo: Map<String, Any>?, e: GamebaseException?) {
            callback?.onCallback(e)
            internalReport?.reportLogout(e, toStringKeyedMap(additionalInfo))
        }


        /**
         * Forwards the withdraw result, then reports it through GamebaseCore's current
         * internalReport.
         */
        private fun onWithdrawResult(callback: GamebaseCallback?, e: GamebaseException?) {
            callback?.onCallback(e)
            GamebaseCore.getInstance().internalReport?.reportWithdraw(e)
        }

        /**
         * Launching step for credential-based mapping. An error or missing status is forwarded and
         * reported as is. A failing status code becomes the 3701 launching error and is reported.
         * A success calls authManager.addMapping, and a missing authManager at that point goes to
         * the callback only, without a report.
         */
        private fun onAddMappingLaunching(
            callback: GamebaseDataCallback<AuthToken>?,
            credentialInfo: Map<String, Any>?,
            activity: Activity?,
            status: LaunchingStatus?,
            e: GamebaseException?
        ) {
            if (e == null && null != status) {
                if (GamebaseCore.isSuccessStatus(status.code)) {
                    // ProviderCredentials is built only once launching has succeeded, from the
                    // credentialInfo captured in addMapping.
                    val providerCredentials = ProviderCredentials(credentialInfo)
                    val authManager = GamebaseCore.getInstance().authManager
                    if (authManager != null) {
                        authManager.addMapping(activity, providerCredentials) { authToken, exception ->
                            onAddMappingResult(callback, credentialInfo, authToken, exception)
                        }
                    } else {
                        val exception: GamebaseException? = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                        callback?.onCallback(null, exception)
                    }
                } else {
                    val exception: GamebaseException? =
                        GamebaseError.newError(LAUNCHING_ERROR, 3701, GamebaseException(LAUNCHING_ERROR, status.code, status.message))
                    callback?.onCallback(null, exception)
                    GamebaseCore.getInstance().internalReport?.reportAddMappingWithCredential(toStringKeyedMap(credentialInfo), exception)
                }
            } else {
                callback?.onCallback(null, e)
                GamebaseCore.getInstance().internalReport?.reportAddMappingWithCredential(toStringKeyedMap(credentialInfo), e)
            }
        }

        /**
         * Forwards the mapping result, then reports it with a copy of the credential map.
         */
        private fun onAddMappingResult(
            callback: GamebaseDataCallback<AuthToken>?,
            credentialInfo: Map<String, Any>?,
            authToken: AuthToken?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportAddMappingWithCredential(toStringKeyedMap(credentialInfo), exception)
        }

        /**
         * Launching step for provider-based mapping, with the same three outcomes as
         * onAddMappingLaunching. providerName arrives non-null, since addMapping rejects null
         * before registering the listener, and it reaches addMappingWithParams without
         * lowercasing.
         */
        private fun onAddMappingProviderLaunching(
            callback: GamebaseDataCallback<AuthToken>?,
            providerName: String,
            additionalInfo: Map<String, Any>?,
            activity: Activity?,
            status: LaunchingStatus?,
            e: GamebaseException?
        ) {
            if (e == null && null != status) {
                if (GamebaseCore.isSuccessStatus(status.code)) {
                    val authManager = GamebaseCore.getInstance().authManager
                    if (null != authManager) {
                        authManager.addMappingWithParams(activity, providerName, additionalInfo) { authToken, exception ->
                            onAddMappingProviderResult(callback, providerName, additionalInfo, authToken, exception)
                        }
                    } else {
                        callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                        )
                    }
                } else {
                    val exception: GamebaseException? =
                        GamebaseError.newError(LAUNCHING_ERROR, 3701, GamebaseException(LAUNCHING_ERROR, status.code, status.message))
                    callback?.onCallback(null, exception)
                    GamebaseCore.getInstance().internalReport?.reportAddMapping(providerName, toStringKeyedMap(additionalInfo), exception)
                }
            } else {
                callback?.onCallback(null, e)
                GamebaseCore.getInstance().internalReport?.reportAddMapping(providerName, toStringKeyedMap(additionalInfo), e)
            }
        }

        /**
         * Forwards the token and exception, then reports the provider name and a copy of
         * additionalInfo.
         */
        private fun onAddMappingProviderResult(
            callback: GamebaseDataCallback<AuthToken>?,
            providerName: String?,
            additionalInfo: Map<String, Any>?,
            authToken: AuthToken?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportAddMapping(providerName, toStringKeyedMap(additionalInfo), exception)
        }

        /**
         * Launching step for removeMapping. On success authManager.removeMapping receives the
         * caller's callback directly, so its result is delivered without passing through any
         * helper here. Failures reach the callback with the same error shapes as the other
         * launching steps, and none are reported.
         */
        private fun onRemoveMappingLaunching(
            callback: GamebaseCallback?,
            activity: Activity?,
            providerName: String?,
            status: LaunchingStatus?,
            e: GamebaseException?
        ) {
            if (e == null && null != status) {
                if (GamebaseCore.isSuccessStatus(status.code)) {
                    val authManager = GamebaseCore.getInstance().authManager
                    if (null != authManager) {
                        authManager.removeMapping(activity, providerName, callback)
                    } else {
                        callback?.onCallback(
                            GamebaseError.newError(
                                "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper",
                                1
                            )
                        )
                    }
                } else {
                    val exception: GamebaseException? =
                        GamebaseError.newError(LAUNCHING_ERROR, 3701, GamebaseException(LAUNCHING_ERROR, status.code, status.message))
                    callback?.onCallback(exception)
                }
            } else {
                callback?.onCallback(e)
            }
        }

        /**
         * Launching step for the provider-based forced mapping.
         * authManager.addMappingForciblyWithIdPLogin takes the provider before the key, while the
         * report calls take the key first; both orders are kept as written.
         */
        private fun onAddMappingForciblyProviderLaunching(
            callback: GamebaseDataCallback<AuthToken>?,
            forcingMappingKey: String?,
            providerName: String?,
            additionalInfo: Map<String, Any>?,
            activity: Activity?,
            status: LaunchingStatus?,
            e: GamebaseException?
        ) {
            if (e == null && null != status) {
                if (GamebaseCore.isSuccessStatus(status.code)) {
                    val authManager = GamebaseCore.getInstance().authManager
                    if (null != authManager) {
                        authManager.addMappingForciblyWithIdPLogin(activity, providerName, forcingMappingKey, additionalInfo) { authToken, exception ->
                            onAddMappingForciblyResult(callback, forcingMappingKey, providerName, additionalInfo, authToken, exception)
                        }
                    } else {
                        callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                        )
                    }
                } else {
                    val exception: GamebaseException? =
                        GamebaseError.newError(LAUNCHING_ERROR, 3701, GamebaseException(LAUNCHING_ERROR, status.code, status.message))
                    callback?.onCallback(null, exception)
                    GamebaseCore.getInstance().internalReport?.reportAddMappingForcibly(forcingMappingKey, providerName, toStringKeyedMap(additionalInfo), exception)
                }
            } else {
                callback?.onCallback(null, e)
                GamebaseCore.getInstance().internalReport?.reportAddMappingForcibly(forcingMappingKey, providerName, toStringKeyedMap(additionalInfo), e)
            }
        }

        /**
         * Forwards, then reports with the key, provider and a copy of additionalInfo.
         */
        private fun onAddMappingForciblyResult(
            callback: GamebaseDataCallback<AuthToken>?,
            forcingMappingKey: String?,
            providerName: String?,
            additionalInfo: Map<String, Any>?,
            authToken: AuthToken?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportAddMappingForcibly(forcingMappingKey, providerName, toStringKeyedMap(additionalInfo), exception)
        }

        /**
         * Launching step for the credential-based forced mapping. As in onAddMappingLaunching,
         * ProviderCredentials is built only after a success status, and a missing authManager is
         * not reported.
         */
        private fun onAddMappingForciblyCredentialLaunching(
            callback: GamebaseDataCallback<AuthToken>?,
            forcingMappingKey: String?,
            credentialInfo: Map<String, Any>?,
            activity: Activity?,
            status: LaunchingStatus?,
            e: GamebaseException?
        ) {
            if (e == null && null != status) {
                if (GamebaseCore.isSuccessStatus(status.code)) {
                    val providerCredentials = ProviderCredentials(credentialInfo)
                    val authManager = GamebaseCore.getInstance().authManager
                    if (null != authManager) {
                        authManager.addMappingForcibly(activity, providerCredentials, forcingMappingKey) { authToken, exception ->
                            onAddMappingForciblyCredentialResult(callback, forcingMappingKey, credentialInfo, authToken, exception)
                        }
                    } else {
                        callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                        )
                    }
                } else {
                    val exception: GamebaseException? =
                        GamebaseError.newError(LAUNCHING_ERROR, 3701, GamebaseException(LAUNCHING_ERROR, status.code, status.message))
                    callback?.onCallback(null, exception)
                    GamebaseCore.getInstance().internalReport?.reportAddMappingForciblyWithCredential(forcingMappingKey, toStringKeyedMap(credentialInfo), exception)
                }
            } else {
                callback?.onCallback(null, e)
                GamebaseCore.getInstance().internalReport?.reportAddMappingForciblyWithCredential(forcingMappingKey, toStringKeyedMap(credentialInfo), e)
            }
        }

        /**
         * Forwards, then reports with the key and a copy of the credentials.
         */
        private fun onAddMappingForciblyCredentialResult(
            callback: GamebaseDataCallback<AuthToken>?,
            forcingMappingKey: String?,
            credentialInfo: Map<String, Any>?,
            authToken: AuthToken?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportAddMappingForciblyWithCredential(forcingMappingKey, toStringKeyedMap(credentialInfo), exception)
        }

        /**
         * Launching step for the ticket-based forced mapping. The ticket is passed unchanged to
         * addMappingForciblyWithTicket and to every report on this path.
         */
        private fun onAddMappingTicketLaunching(
            callback: GamebaseDataCallback<AuthToken>?,
            ticket: ForcingMappingTicket,
            activity: Activity?,
            status: LaunchingStatus?,
            e: GamebaseException?
        ) {
            if (e == null && null != status) {
                if (GamebaseCore.isSuccessStatus(status.code)) {
                    val authManager = GamebaseCore.getInstance().authManager
                    if (null != authManager) {
                        authManager.addMappingForciblyWithTicket(activity, ticket) { authToken, exception ->
                            onAddMappingTicketResult(callback, ticket, authToken, exception)
                        }
                    } else {
                        callback?.onCallback(
                            null,
                            GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                        )
                    }
                } else {
                    val exception: GamebaseException? =
                        GamebaseError.newError(LAUNCHING_ERROR, 3701, GamebaseException(LAUNCHING_ERROR, status.code, status.message))
                    callback?.onCallback(null, exception)
                    GamebaseCore.getInstance().internalReport?.reportAddMappingForciblyWithTicket(ticket, exception)
                }
            } else {
                callback?.onCallback(null, e)
                GamebaseCore.getInstance().internalReport?.reportAddMappingForciblyWithTicket(ticket, e)
            }
        }

        /**
         * Forwards, then reports the ticket with the exception.
         */
        private fun onAddMappingTicketResult(
            callback: GamebaseDataCallback<AuthToken>?,
            ticket: ForcingMappingTicket,
            authToken: AuthToken?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportAddMappingForciblyWithTicket(ticket, exception)
        }

        /**
         * The callback receives the withdrawal info, but the report receives only the exception.
         */
        private fun onTemporaryWithdrawalResult(
            callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?,
            temporaryWithdrawalInfo: TemporaryWithdrawalInfo?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(temporaryWithdrawalInfo, exception)
            GamebaseCore.getInstance().internalReport?.reportRequestTemporaryWithdrawal(exception)
        }

        /**
         * Forwards the cancellation result, then reports the same exception.
         */
        private fun onCancelTemporaryWithdrawalResult(callback: GamebaseCallback?, e: GamebaseException?) {
            callback?.onCallback(e)
            GamebaseCore.getInstance().internalReport?.reportCancelTemporaryWithdrawal(e)
        }

        /**
         * Returns null for null input. Otherwise filterKeys builds a new map holding the entries
         * whose key passes the non-null test, so reports receive a separate map rather than the
         * caller's live one.
         */
        private fun toStringKeyedMap(map: Map<String, Any>?): Map<String, Any>? {
            return map?.filterKeys { it != null }
        }

        /**
         * Collects the stored login context into a fresh HashMap. Each entry is added only when
         * its source is non-null, so with nothing stored the result is empty. With a stored
         * provider "p" and sub code "s", and no third IdP code or extra params, the result is
         * {provider_name=p, sub_code=s}.
         */
        private fun buildLoginParams(): Map<String, Any> {
            val params = HashMap<String, Any>()

            // Read from Gamebase.getLastLoggedInProvider(), not from the getter in this class, so
            // it goes through whatever that facade does before the value is read.
            Gamebase.getLastLoggedInProvider()?.let {
                params["provider_name"] = it
            }

            // Skipped when authManager is absent or holds no code, so the key is simply missing
            // rather than mapped to null.
            GamebaseCore.getInstance().authManager?.lastLoggedInThirdIdPCode?.let {
                params["thirdIdPCode"] = it
            }

            // A failing preference read is treated the same as a missing value. Login parameters
            // can then still be built, without sub_code, instead of the exception escaping to the
            // login call.
            val subCode = try {
                PreferencesUtil.getString(PreferenceKeys.gamebaseSubCode, null)
            } catch (e: Exception) {
                null
            }

            subCode?.let {
                params["sub_code"] = it
            }

            // Read and guarded the same way. A non-null map is stored whole under extra_params as
            // a single nested value, not merged into the top-level keys.
            val extraParams: Map<String, Any?>? = try {
                PreferencesUtil.getMap(PreferenceKeys.authExtraParamsKey)
            } catch (e: Exception) {
                null
            }

            extraParams?.let {
                params["extra_params"] = it
            }

            return params
        }

        /**
         * Launching step for login, the only one written with early returns. Its branches run in
         * order: error or missing status, failing status code, then the login itself. Every
         * failure is reported through reportLogin with unifiedAdditionalInfo, except a missing
         * authManager, which goes to the callback only.
         */
        private fun onLoginProviderLaunching(
            callback: GamebaseDataCallback<AuthToken>?,
            providerName: String,
            unifiedAdditionalInfo: Map<String, Any>,
            activity: Activity?,
            additionalInfo: Map<String, Any>?,
            status: LaunchingStatus?,
            e: GamebaseException?
        ) {
            // An error or a missing status stops the login here. e is passed to both the callback
            // and the report exactly as received.
            if (e != null || status == null) {
                callback?.onCallback(null, e)
                GamebaseCore.getInstance().internalReport?.reportLogin(providerName, unifiedAdditionalInfo, e)
                return
            }

            // A failing status code becomes the nested 3701 error, as in the other launching
            // steps, and is reported with the same unifiedAdditionalInfo.
            if (!GamebaseCore.isSuccessStatus(status.code)) {
                val statusError = GamebaseError.newError(
                    LAUNCHING_ERROR,
                    3701,
                    GamebaseException(LAUNCHING_ERROR, status.code, status.message)
                )
                callback?.onCallback(null, statusError)
                GamebaseCore.getInstance().internalReport?.reportLogin(providerName, unifiedAdditionalInfo, statusError)
                return
            }

            // Only authManager receives the lowercased name; onLoginResult still reports the
            // provider name as the caller spelled it.
            val lowerCaseProviderName = providerName.lowercase(Locale.getDefault())
            val authManager = GamebaseCore.getInstance().authManager
            if (authManager != null) {
                authManager.login(activity, lowerCaseProviderName, additionalInfo) { authToken, exception ->
                    onLoginResult(callback, providerName, authToken, exception)
                }
            } else {
                callback?.onCallback(
                    null,
                    GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper", 1)
                )
            }
        }

        /**
         * Forwards the login result, then reports it with login parameters rebuilt at completion
         * time. The report therefore reflects what is stored after the login ran, and it does not
         * include the caller's additionalInfo the way unifiedAdditionalInfo did.
         */
        private fun onLoginResult(
            callback: GamebaseDataCallback<AuthToken>?,
            providerName: String,
            authToken: AuthToken?,
            exception: GamebaseException?
        ) {
            callback?.onCallback(authToken, exception)
            val loginParams = buildLoginParams()
            GamebaseCore.getInstance().internalReport?.reportLogin(providerName, loginParams, exception)
        }

        /**
         * This is both the error domain and the inner exception name for launching failures.
         */
        private const val LAUNCHING_ERROR: String = "Launching"
    }
}
