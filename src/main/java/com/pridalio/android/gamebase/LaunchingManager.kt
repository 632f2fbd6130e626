package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.component.ComponentBase
import com.pridalio.android.gamebase.error.newResponseError
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.util.runCallback
import com.pridalio.android.gamebase.websocket.WebSocketMessage

/**
 * Asks the gateway server for the app's launching info (apiId "getLaunching", with the app and
 * device facts of GamebaseSystemInfo) and keeps what it answers: the launching info and its
 * status. A launching hands the info to the modules set on it and to the socket client, then the
 * result to the caller and to the launch listeners. Results are delivered on the main thread.
 */
class LaunchingManager private constructor() {
    /**
     * Volatile because it is written in the request's callback and read from any thread by
     * isTestDevice and getAppKey.
     */
    @Volatile
    var launchingInfo: LaunchingInfo? = null
        private set

    @Volatile
    private var launchingStatus: LaunchingStatus? = null
    private var launchingStatusPopupEnabled = false
    private var webSocket: GamebaseWebSocket? = null
    private var listenerHub: ListenerHub? = null
    private var launchListener: LaunchListener? = null
    private var language: GamebaseLanguage? = null
    private var activityResultHandler: ActivityResultHandler? = null
    private var internalReport: GamebaseInternalReport? = null
    /**
     * Insertion order is the order in which onLaunchingInfoUpdate reaches the modules. Setting a
     * key again replaces its module but keeps its place in that order.
     */
    private val modules = LinkedHashMap<String, ComponentBase?>()

    fun getLaunchingStatus(): LaunchingStatus? = launchingStatus

    /**
     * True when the server marks this device as a test device.
     */
    fun isTestDevice(): Boolean = launchingInfo?.isTestDevice() ?: false

    /**
     * The app key of a service ("iap", "push"); empty when the launching info has none.
     */
    fun getAppKey(service: String): String = launchingInfo?.getAppKeys()?.get(service) ?: ""

    fun setLaunchingStatusPopupEnabled(enabled: Boolean) {
        launchingStatusPopupEnabled = enabled
    }

    fun setWebSocket(webSocket: GamebaseWebSocket) {
        this.webSocket = webSocket
    }

    fun setListenerHub(listenerHub: ListenerHub) {
        this.listenerHub = listenerHub
    }

    fun setLaunchListener(launchListener: LaunchListener) {
        this.launchListener = launchListener
    }

    fun setLanguage(language: GamebaseLanguage) {
        this.language = language
    }

    fun setActivityResultHandler(activityResultHandler: ActivityResultHandler) {
        this.activityResultHandler = activityResultHandler
    }

    fun setInternalReport(internalReport: GamebaseInternalReport?) {
        this.internalReport = internalReport
    }

    /**
     * A null module is stored under its key and skipped when launching info is handed on.
     */
    fun setAuth(auth: ComponentBase?) {
        modules["auth"] = auth
    }

    fun setContact(contact: ComponentBase?) {
        modules["contact"] = contact
    }

    fun setCommunity(community: ComponentBase?) {
        modules["community"] = community
    }

    fun setTerms(terms: ComponentBase?) {
        modules["terms"] = terms
    }

    fun launch(activity: Activity, callback: LaunchingCallback) {
        Logger.d(TAG, "launch(${activity.localClassName})")
        // On failure the previous launching info and status stay as they were.
        requestLaunchingInfo { info, e ->
            if (info != null) {
                launchingInfo = info
                launchingStatus = info.getStatus()
                // Later launching requests send this server API version.
                info.getServerApiVersion()?.let { GamebaseSystemInfo.getInstance().setServerApiVersion(it) }
                webSocket?.applyLaunchingInfo(info)
                modules.values.forEach { it?.onLaunchingInfoUpdate(info) }
                logStatus(info.getStatus())
            }
            // The caller hears first. The hub then gets the stored status, which after a failure
            // is the one from an earlier launching, or null if there was none.
            callback.onLaunchingResult(info, e)
            listenerHub?.onLaunchingResult(launchingStatus, e)
        }
    }

    /**
     * Asks the server for the launching status again and keeps it.
     */
    fun requestStatus(callback: GamebaseDataCallback<LaunchingStatus?>?) {
        requestLaunchingInfo { info, e ->
            if (info != null) {
                // Only the status is replaced, not launchingInfo, so launchingInfo.getStatus() may
                // differ from getLaunchingStatus(). A failed request leaves both as they were.
                launchingStatus = info.getStatus()
            }
            callback?.onCallback(info?.getStatus(), e)
        }
    }

    /**
     * Launching starts no activity of its own, so a result is only logged.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.v(TAG, "onActivityResult($requestCode, $resultCode)")
    }

    /**
     * Forgets the last launching, so callers wait for the next one.
     */
    fun reset() {
        launchingInfo = null
        launchingStatus = null
        // Listeners already waiting stay queued. Listeners added after this wait for the next
        // launching.
        launchListener?.reset()
    }

    fun release() {
        // Launching info, status, socket and listeners are kept; reset() is what clears the
        // launching state.
        modules.clear()
        internalReport = null
    }

    private fun logStatus(status: LaunchingStatus?) {
        // Only a status whose code isn't a success code is logged, and only at warning level.
        if (status != null && !GamebaseCore.isSuccessStatus(status.code)) {
            Logger.w(TAG, "Launching status ${status.code}: ${status.message} (status popup enabled: $launchingStatusPopupEnabled)")
        }
    }

    private fun requestLaunchingInfo(onResult: (LaunchingInfo?, GamebaseException?) -> Unit) {
        val systemInfo = GamebaseSystemInfo.getInstance()
        // A missing appId is sent as an empty string rather than failing here.
        val request = GatewayRequest(API_ID, null, systemInfo.serverApiVersion, systemInfo.appId ?: "")
        GatewayRequest.getDeviceInfo().forEach { (key, value) -> request.putParameter(key, value) }
        (webSocket ?: GamebaseWebSocket.getInstance()).request(request) { _, message, e ->
            val result = toLaunchingInfo(message, e)
            // The reply is turned into a result where it arrives; only the delivery goes through
            // runCallback.
            runCallback { onResult(result.first, result.second) }
        }
    }

    private fun toLaunchingInfo(message: WebSocketMessage?, e: GamebaseException?): Pair<LaunchingInfo?, GamebaseException?> {
        // No message means the request itself failed. It is reported internally, and e goes to the
        // caller as given.
        if (message == null) {
            internalReport?.reportFunc("LaunchingManager.requestLaunchingInfo()", "The launching request failed", e)
            return Pair(null, e)
        }
        if (!message.isSuccess()) {
            // A reply the server marks as failed becomes a response error for this domain and
            // apiId.
            return Pair(null, newResponseError(message, DOMAIN, API_ID))
        }
        return try {
            Pair(ValueObject.fromJson(message.getBody().toString(), LaunchingInfo::class.java), null)
        } catch (parseError: RuntimeException) {
            Pair(null, GamebaseError.newError(DOMAIN, 4, parseError))
        }
    }

    companion object {
        private const val TAG = "LaunchingManager"
        private const val DOMAIN = "com.pridalio.android.gamebase.LaunchingManager"
        private const val API_ID = "getLaunching"

        @JvmStatic
        fun create() = LaunchingManager()
    }
}
