package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import com.cynovio.android.ServiceZone
import com.cynovio.android.push.CynoVioPushException
import com.cynovio.android.push.TokenInfo
import com.cynovio.android.push.api.PushApiClient
import com.cynovio.android.push.api.QueryRequest
import com.cynovio.android.push.api.RegisterRequest
import com.cynovio.android.push.api.ResultCallback
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.core.ReleaseStage
import com.pridalio.android.gamebase.util.runCallback
import pushtoken.PushTokenService

/**
 * The push module that GamebaseCore builds on initialize. It registers this device's push token
 * (from the device's push token service) with the push server through PushApiClient, and keeps the
 * agreements and notification options last registered, which the registration request does not
 * carry. Results come back on the main thread; a push server failure keeps the push client's code.
 */
class GamebaseToastPush(
    private val pushType: String,
    private val settings: GamebaseToastPushInitSettings
) {
    /**
     * Null until initialize() runs with an app key and push type, and again after release(). Every
     * call then fails with error 1 of DOMAIN.
     */
    private var client: PushApiClient? = null
    private var internalReport: GamebaseInternalReport? = null

    fun initialize(activity: Activity): GamebaseException? {
        // The push API's URLs can't be made without both. An app whose launching info has no push
        // app key starts all the same; its push calls report that push is not initialized.
        if (settings.appKey.isEmpty() || pushType.isEmpty()) {
            Logger.w(TAG, "initialize() : push appKey or pushType is empty, push is not initialized")
            return null
        }
        // Any zone type that is neither alpha nor beta, an unknown one included, goes to the real
        // zone.
        val zone = when {
            ReleaseStage.isAlpha(settings.zoneType) -> ServiceZone.ALPHA
            ReleaseStage.isBeta(settings.zoneType) -> ServiceZone.BETA
            else -> ServiceZone.REAL
        }
        // The application context, so the client does not hold the Activity past its life.
        client = PushApiClient(activity.applicationContext, zone)
        return null
    }

    fun release() {
        client = null
        internalReport = null
    }

    fun setInternalReport(report: GamebaseInternalReport) {
        internalReport = report
    }

    fun queryTokenInfo(activity: Activity, callback: GamebaseDataCallback<GamebasePushTokenInfo>) {
        // Only the push type and token of the server's TokenInfo reach the caller.
        query(activity, "queryTokenInfo", { callback.onCallback(GamebasePushTokenInfo(it.pushType, it.token), null) }) {
            callback.onCallback(null, it)
        }
    }

    /**
     * The agreements registered last, once the push server confirms this device's token is
     * registered.
     */
    fun queryPush(activity: Activity, callback: GamebaseDataCallback<PushConfiguration>) {
        // The configuration comes from the preferences, not the server. It is null if registerPush
        // never succeeded on this device.
        query(activity, "queryPush", { callback.onCallback(stored(KEY_CONFIGURATION, PushConfiguration::class.java), null) }) {
            callback.onCallback(null, it)
        }
    }

    /**
     * Null options leave the ones registered before as they are.
     */
    fun registerPush(
        activity: Activity,
        configuration: PushConfiguration,
        options: GamebaseNotificationOptions?,
        callback: GamebaseCallback?
    ) {
        // Without a client the error is still delivered on the main thread, through runCallback.
        val pushClient = client ?: return runCallback { callback?.onCallback(GamebaseError.newError(DOMAIN, 1)) }
        // The device token is read again on every call.
        val request = RegisterRequest(PushTokenService.getToken(activity), pushType)
        pushClient.register(settings.appKey, request, object : ResultCallback<String> {
            override fun onResult(result: String) {
                // Saved only after the server accepts the token, so a failed registration keeps
                // the earlier agreements and options.
                PreferencesUtil.putString(KEY_CONFIGURATION, configuration.toJsonString())
                options?.let { PreferencesUtil.putString(KEY_OPTIONS, it.toJsonString()) }
                runCallback { callback?.onCallback(null) }
            }

            override fun onResult(error: CynoVioPushException) = failed("registerPush", error) { callback?.onCallback(it) }
        })
    }

    /**
     * The options registered last; before any, notifications show with badge and sound but not
     * over the running game.
     */
    fun getNotificationOptions(context: Context): GamebaseNotificationOptions =
        stored(KEY_OPTIONS, GamebaseNotificationOptions::class.java) ?: GamebaseNotificationOptions(false, true, true)

    /**
     * Whether the system lets this app post notifications.
     */
    fun queryNotificationAllowed(context: Context, callback: GamebaseDataCallback<Boolean>) {
        // Read at once, but the answer still goes through runCallback to reach the caller on the
        // main thread.
        val allowed = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()
        runCallback { callback.onCallback(allowed, null) }
    }

    private fun query(
        activity: Activity,
        funcName: String,
        onToken: (TokenInfo) -> Unit,
        onError: (GamebaseException) -> Unit
    ) {
        val pushClient = client ?: return runCallback { onError(GamebaseError.newError(DOMAIN, 1)) }
        val request = QueryRequest(PushTokenService.getToken(activity), pushType)
        pushClient.query(settings.appKey, request, object : ResultCallback<TokenInfo> {
            override fun onResult(result: TokenInfo) = runCallback { onToken(result) }

            override fun onResult(error: CynoVioPushException) = failed(funcName, error, onError)
        })
    }

    /**
     * The push client's error code becomes the Gamebase error code, with the cause kept. The
     * report is sent only once setInternalReport has been called.
     */
    private fun failed(funcName: String, error: CynoVioPushException, deliver: (GamebaseException) -> Unit) {
        val exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, error.code, "$funcName() failed", error)
        Logger.w(TAG, exception.message)
        internalReport?.sendErrorLog(exception.toJsonString())
        runCallback { deliver(exception) }
    }

    /**
     * Null when nothing is stored under key; the JSON is parsed into type on every read.
     */
    private fun <T> stored(key: String, type: Class<T>): T? =
        PreferencesUtil.getString(key, null)?.let { ValueObject.fromJson(it, type) }

    private companion object {
        const val TAG = "GamebaseToastPush"
        const val DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"
        /**
         * Preference keys; renaming one loses what earlier runs registered.
         */
        const val KEY_CONFIGURATION = "push_configuration"
        const val KEY_OPTIONS = "push_notification_options"
    }
}
